/*
 * Shows a dialog for choosing a start and an end point, in milliseconds, inside a clip of known
 * length. Each point is edited in two ways: a pair of minute and second pickers, and a text field
 * that takes seconds, including decimals. Picker changes and text edits write to the same start
 * and end fields and then refresh the other control. The caller must call configure before the
 * dialog is shown. OK hands the pair to the listener only when the start is not after the end;
 * otherwise the dialog shakes.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.animation.TimeInterpolator;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.helpers.PreferencesManager;
import com.quasavia.voicerecording.helpers.TimeUtils;
import com.shawnlin.numberpicker.NumberPicker;

public class TimePickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {

    public interface OnTimeSelectedListener{

        /**
         * Called only from the OK button, and only when startMs is not greater than endMs.
         */
        void onTimeSelected(int startMs, int endMs);
    }

    private OnTimeSelectedListener listener;

    /**
     * The current selection in milliseconds. The text fields show these values as whole seconds,
     * and maxDurationMs caps both points.
     */
    private int startMs = 0;
    private int endMs = 0;
    private int maxDurationMs = 0;

    /**
     * Minute and second parts of the selection, mirrored in the pickers; onValueChange rebuilds
     * startMs and endMs from these four values.
     */
    private int startMinute = 0;
    private int startSecond = 0;
    private int endMinute = 0;
    private int endSecond = 0;

    private NumberPicker startMinutePicker;
    private NumberPicker startSecondPicker;
    private NumberPicker endMinutePicker;
    private NumberPicker endSecondPicker;
    private AppCompatEditText startText;
    private AppCompatEditText endText;
    private AppCompatButton okButton;
    private AppCompatButton cancelButton;

    /**
     * Listeners are attached only after the initial ranges, texts and values are set, so this
     * setup does not run onValueChange or the text watchers.
     */
    void setupPickers() {

        // set starting values
        startMinute = TimeUtils.getMinutes(startMs);
        startSecond = TimeUtils.getSeconds(startMs);

        endMinute = TimeUtils.getMinutes(endMs);
        endSecond = TimeUtils.getSeconds(endMs);

        endMinutePicker.setMinValue(0);
        endMinutePicker.setMaxValue(TimeUtils.getMinutes(maxDurationMs));
        endSecondPicker.setMinValue(0);
        // The second picker is limited to the leftover seconds of maxDurationMs only when the end
        // already sits in the last minute; in every other minute it allows the full 0 to 59.
        endSecondPicker.setMaxValue((endMinute == TimeUtils.getMinutes(maxDurationMs)) ? TimeUtils.getSeconds(maxDurationMs) : 59);

        startMinutePicker.setMinValue(0);
        startMinutePicker.setMaxValue(TimeUtils.getMinutes(maxDurationMs));
        startSecondPicker.setMinValue(0);
        startSecondPicker.setMaxValue((startMinute == TimeUtils.getMinutes(maxDurationMs)) ? TimeUtils.getSeconds(maxDurationMs) : 59);

        // Integer division drops milliseconds, so 12500 ms shows as "12".
        startText.setText(String.valueOf(startMs / 1000));
        endText.setText(String.valueOf(endMs / 1000));

        startMinutePicker.setValue(startMinute);
        startSecondPicker.setValue(startSecond);
        endMinutePicker.setValue(endMinute);
        endSecondPicker.setValue(endSecond);

        startMinutePicker.setOnValueChangedListener(this);
        startSecondPicker.setOnValueChangedListener(this);
        endSecondPicker.setOnValueChangedListener(this);
        endMinutePicker.setOnValueChangedListener(this);

        startText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." is skipped because Double.parseDouble would fail on it; empty text
                // leaves the last value unchanged.
                if(s.length() > 0 && !TextUtils.equals(s, ".")) {
                    // Typed seconds may be fractional, so "12.5" gives 12500 ms, capped at
                    // maxDurationMs; the pickers then jump to its minute and second parts.
                    startMs = Math.min((int) (Double.parseDouble(s.toString()) * 1000), maxDurationMs);
                    startMinute = TimeUtils.getMinutes(startMs);
                    startSecond = TimeUtils.getSeconds(startMs);
                    startMinutePicker.setValue(startMinute);
                    startSecondPicker.setValue(startSecond);
                }
            }
        });

        endText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0 && !TextUtils.equals(s, ".")) {
                    endMs = Math.min((int) (Double.parseDouble(s.toString()) * 1000), maxDurationMs);
                    endMinute = TimeUtils.getMinutes(endMs);
                    endSecond = TimeUtils.getSeconds(endMs);
                    endMinutePicker.setValue(endMinute);
                    endSecondPicker.setValue(endSecond);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start after the end is rejected, and the dialog stays open so the user can
                // correct it.
                if(startMs > endMs){
                    Toast.makeText(getActivity(), "Start point cannot behind the end point", Toast.LENGTH_SHORT).show();

                    // damped oscillation to shake the dialog
                    TimeInterpolator interpolator = new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            // The curve is e^(-2t)·sin(6πt): three swings that shrink over time,
                            // and almost zero at t = 1, so the window ends close to where it
                            // started.
                            float animationCoefficients = -2;
                            float animationPeriod = 2;
                            return (float) (Math.exp(animationCoefficients * input) *

                                    Math.sin(animationPeriod * 3 * input * Math.PI));

                        }
                    };
                    // The interpolated value scales the -100 px offset, so the decor view swings
                    // left and right of its position for 500 ms.
                    getDialog().getWindow().getDecorView().animate().xBy(-100).setInterpolator(interpolator).setDuration(500).start();
                }
                else{
                    listener.onTimeSelected(startMs, endMs);
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }

    /**
     * Must be called before the dialog is shown. These values are not stored in the saved-instance
     * Bundle, so a dialog recreated by the system has no listener.
     */
    public void configure(OnTimeSelectedListener listener, int maxDurationMs,
                          int startMs, int endMs) {
        this.listener = listener;
        this.maxDurationMs = maxDurationMs;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the part that changed is updated here; the unchanged parts keep their last values.
        switch (picker.getId()){
            case R.id.timepick_end_minute_picker:
                endMinute = newVal;
                // Below the last minute a full minute of seconds is allowed; in the last minute,
                // seconds are capped at the leftover seconds of maxDurationMs.
                if(newVal < TimeUtils.getMinutes(maxDurationMs))
                    endSecondPicker.setMaxValue(59);
                else
                    endSecondPicker.setMaxValue(TimeUtils.getSeconds(maxDurationMs));
                break;
            case R.id.timepick_end_second_picker:
                endSecond = newVal;
                break;
            case R.id.timepick_start_minute_picker:
                startMinute = newVal;
                if(newVal < TimeUtils.getMinutes(maxDurationMs))
                    startSecondPicker.setMaxValue(59);
                else
                    startSecondPicker.setMaxValue(TimeUtils.getSeconds(maxDurationMs));
                break;
            case R.id.timepick_start_second_picker:
                startSecond = newVal;
                break;
        }

        // Both points are rebuilt from whole minutes and seconds, so a fractional value typed
        // earlier loses its fraction, for example 12.5 s becomes 12000 ms.
        startMs = 1000 * (startMinute * 60 + startSecond);
        endMs = 1000 * (endMinute * 60 + endSecond);

        // setText fires the text watchers, which parse these whole seconds and set the pickers to
        // the same values again.
        startText.setText(String.valueOf(startMs / 1000));
        endText.setText(String.valueOf(endMs / 1000));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set style dependent on preferences, before the dialog is made
        setStyle(STYLE_NORMAL, PreferencesManager.getInstance(getActivity()).getTheme());

        if (listener == null) {//recreated by the system without its listener: no one can take the time
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this comes before the
        // layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_time_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        startMinutePicker = view.findViewById(R.id.timepick_start_minute_picker);
        startSecondPicker = view.findViewById(R.id.timepick_start_second_picker);
        endMinutePicker = view.findViewById(R.id.timepick_end_minute_picker);
        endSecondPicker = view.findViewById(R.id.timepick_end_second_picker);

        startText = view.findViewById(R.id.timepick_start_text);
        endText = view.findViewById(R.id.timepick_end_text);

        okButton = view.findViewById(R.id.timepick_button_ok);
        cancelButton = view.findViewById(R.id.timepick_button_cancel);

        // Runs last because setupPickers uses every view found above.
        setupPickers();
    }
}
