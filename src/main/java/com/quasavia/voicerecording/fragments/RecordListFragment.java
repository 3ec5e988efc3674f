/*
 * Lists the files of the recordings folder as RecordingItems, shown by name through their
 * toString. A tap hands the item to the activity, sizes the seek bar to the service's player
 * duration and toggles playback. Separate buttons toggle and stop playback, and dragging the bar
 * seeks. The fragment registers as the activity's RecordListController only after the adapter
 * exists. reloadRecords rebuilds the list from disk and then sorts it; sortRecords reorders the
 * shown items in place by the stored sort type and direction.
 */
package com.quasavia.voicerecording.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.helpers.PreferencesManager;
import com.quasavia.voicerecording.interfaces.RecordListController;
import com.quasavia.voicerecording.models.RecordingItem;
import com.quasavia.voicerecording.services.AudioService;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

/**
 * The recordings list, sorted as the settings say; a tap plays a recording.
 */
public class RecordListFragment extends Fragment implements RecordListController {
    /**
     * Created in onViewCreated; the controller methods rely on it, so the fragment registers
     * itself only after it is set.
     */
    private ArrayAdapter<RecordingItem> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) requireActivity();
        final SeekBar seekBar = view.findViewById(R.id.list_seekbar);
        // simple_list_item_1 shows toString, which is the file name without its extension.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.list_recordings);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                activity.onRecordingAdded(adapter.getItem(position));
                MediaPlayer player = activity.getAudioService().getMediaPlayer();
                // The player is read from the service after the activity got the item; with no
                // player the bar's max is 0. MediaPlayer durations are in milliseconds, so
                // progress and seekTo use milliseconds too.
                seekBar.setMax(player == null ? 0 : player.getDuration());
                activity.togglePlayback();
            }
        });
        view.findViewById(R.id.list_play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.togglePlayback();
            }
        });
        view.findViewById(R.id.list_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopPlayback();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, so progress set from code does not jump playback.
                if (fromUser) activity.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Registered last, so reloads and sorts from the activity arrive only once the adapter
        // exists.
        activity.setRecordListController(this);
    }

    @Override
    public void reloadRecords() {
        adapter.clear();
        // getRecordingsDir creates the folder if needed; listFiles returns null when the folder
        // can't be listed, and an empty array stands in so the list just stays empty.
        File[] files = AudioService.getRecordingsDir(requireContext()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            adapter.add(new RecordingItem(file));
        }
        sortRecords();
    }

    @Override
    public void sortRecords() {
        PreferencesManager preferences = PreferencesManager.getInstance(requireContext());
        Comparator<RecordingItem> order;
        // Sort types 1 and 2 order by date and size; 0 and any unknown value fall to the name
        // order.
        switch (preferences.getSortType()) {
            case 1:
                order = new Comparator<RecordingItem>() {
                    @Override
                    public int compare(RecordingItem a, RecordingItem b) {
                        // Ascending by last-modified time, so the oldest comes first.
                        return Long.compare(a.getDate(), b.getDate());
                    }
                };
                break;
            case 2:
                order = new Comparator<RecordingItem>() {
                    @Override
                    public int compare(RecordingItem a, RecordingItem b) {
                        // Ascending by size in bytes.
                        return Long.compare(a.getSize(), b.getSize());
                    }
                };
                break;
            default:
                order = new Comparator<RecordingItem>() {
                    @Override
                    public int compare(RecordingItem a, RecordingItem b) {
                        // Case-insensitive, so "alpha" comes before "Beta", although a plain
                        // compare would put "Beta" first.
                        return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
                    }
                };
        }
        // Descending reverses the chosen order. ArrayAdapter.sort reorders in place and refreshes
        // the list.
        adapter.sort(preferences.isSortDescending() ? Collections.reverseOrder(order) : order);
    }
}
