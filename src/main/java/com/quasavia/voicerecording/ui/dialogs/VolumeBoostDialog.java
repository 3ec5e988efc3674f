/*
 * Shows a dialog that edits the volume boost setting stored in PreferencesManager: a switch to
 * turn it on or off and a slider that sets its level from 0.5 to 4.0. The switch is saved as soon
 * as it changes, and it enables or disables the slider. The slider value is kept in boostDb and
 * saved only when the dialog is dismissed, and only if the slider is enabled at that moment.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.helpers.PreferencesManager;

import java.util.Locale;

public class VolumeBoostDialog extends AppCompatDialog {

    private SwitchCompat boostSwitch;
    private AppCompatSeekBar boostSeekBar;
    private TextView dbView;
    private AppCompatButton okButton;

    /**
     * Holds the slider value while the dialog is open; the slider range gives 0.5 to 4.0.
     */
    private float boostDb = 0.0f;

    public VolumeBoostDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {

        // save boost value
        if(boostSeekBar.isEnabled()) {
            PreferencesManager.getInstance(getContext())
                    .setVolumeBoost(boostDb);
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_volume_boost);

        // set boost value
        boostDb = PreferencesManager.getInstance(getContext())
                .getVolumeBoost();

        // The dialog fills the screen width, and the transparent background lets the layout's own
        // shape show over the dimmed screen behind it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // find references to views
        boostSwitch = findViewById(R.id.dialog_boost_switch);
        boostSeekBar = findViewById(R.id.dialog_boost_seekbar);
        dbView = findViewById(R.id.dialog_boost_db_view);
        okButton = findViewById(R.id.dialog_boost_ok_button);

        // fill views with correct values
        boostSwitch.setChecked(PreferencesManager.getInstance(getContext()).isVolumeBoostEnabled());
        boostSeekBar.setEnabled(PreferencesManager.getInstance(getContext()).isVolumeBoostEnabled());
        // 3500 steps of 0.001 cover the range 0.5 to 4.0.
        boostSeekBar.setMax(3500);

        // Reverses the mapping in onProgressChanged: a stored boost of 2.0 gives progress (2.0 -
        // 0.5) × 1000 = 1500.
        boostSeekBar.setProgress((int) (1000.0f * (PreferencesManager.getInstance(getContext()).getVolumeBoost() - 0.5f)));
        dbView.setText(String.format(Locale.getDefault(), "%.2f", PreferencesManager.getInstance(getContext()).getVolumeBoost()));

        boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 1500 gives 0.5 + 1.5 = 2.00 shown in the label.
                boostDb = 0.5f + progress / 1000.0f;
                dbView.setText(String.format(Locale.getDefault(), "%.2f", boostDb));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        boostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written at once, unlike the boost level, which waits for dismiss; the slider
                // state is then read back from the saved setting.
                PreferencesManager.getInstance(getContext())
                        .setVolumeBoostEnabled(isChecked);
                boostSeekBar.setEnabled(PreferencesManager.getInstance(getContext()).isVolumeBoostEnabled());
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
