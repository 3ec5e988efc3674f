/*
 * Wires the recording page's buttons to the host MainActivity and its AudioService. The fragment
 * registers itself as the activity's EffectController so the activity can open the volume boost
 * dialog. The pause label follows the recorder's state, read after each toggle. Stop fills the
 * name field with the service's generated name. Save passes on an edited name if one was typed,
 * then saves and switches to the list.
 */
package com.quasavia.voicerecording.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalravik.library.PcmRecorder;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.interfaces.EffectController;
import com.quasavia.voicerecording.ui.dialogs.VolumeBoostDialog;

/**
 * The recording page: record, pause/resume, stop, cancel; then name, save or discard.
 */
public class RecordFragment extends Fragment implements EffectController {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host must be a MainActivity; the cast fails with any other host.
        final MainActivity activity = (MainActivity) requireActivity();
        activity.setEffectController(this);
        final Button pause = view.findViewById(R.id.record_pause);
        final EditText name = view.findViewById(R.id.record_name);
        view.findViewById(R.id.record_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onRecordingStarted();
                // A new recording starts unpaused, so the button offers Pause again.
                pause.setText(R.string.pause);
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PcmRecorder recorder = activity.getAudioService().getRecorder();
                // With no recorder, before any recording or after one was left, the click does
                // nothing.
                if (recorder == null) return;
                if (recorder.isPaused()) activity.resumeRecording();
                else activity.pauseRecording();
                // Read after the toggle, so the label names what the next click will do: a paused
                // recorder shows Resume.
                pause.setText(recorder.isPaused() ? R.string.resume : R.string.pause);
            }
        });
        view.findViewById(R.id.record_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopRecording();
                // Read after the stop, showing the name the service generated when recording
                // began.
                name.setText(activity.getAudioService().recordingName);
            }
        });
        view.findViewById(R.id.record_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.cancelRecording();
            }
        });
        view.findViewById(R.id.record_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.discardRecording();
            }
        });
        view.findViewById(R.id.record_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field passes no name, so the name the activity already holds is kept.
                if (name.length() > 0) activity.updateTitle(name.getText().toString());
                activity.saveRecording();
                activity.openRecordingList();
            }
        });
    }

    @Override
    public void openEffects() {
        // Opens the volume boost dialog in the app's alert dialog style.
        new VolumeBoostDialog(requireContext(), R.style.AlertDialogTheme).show();
    }
}
