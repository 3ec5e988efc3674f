/*
 * Shows a dark-theme switch and a radio group for the recording format. Both are read from and
 * written straight to PreferencesManager, and every change sets RESULT_OK. The theme is read in
 * onCreate, so a switched theme shows only when an activity is created again.
 */
package com.quasavia.voicerecording.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.helpers.PreferencesManager;

/**
 * The theme (light/dark) and the recording format; a change returns RESULT_OK.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Parallel arrays: index i pairs a format name with its radio button, so both must keep the
     * same length and order.
     */
    private static final String[] FORMATS = {"wav", "mp3", "flac", "ogg", "m4a"};
    private static final int[] FORMAT_IDS = {R.id.setting_format_wav, R.id.setting_format_mp3,
            R.id.setting_format_flac, R.id.setting_format_ogg, R.id.setting_format_m4a};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final PreferencesManager preferences = PreferencesManager.getInstance(this);
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(preferences.getThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SwitchCompat dark = findViewById(R.id.setting_dark_theme);
        dark.setChecked(preferences.isDarkTheme());
        // The listeners are attached after the initial setChecked and check, so showing the stored
        // values writes nothing and sets no result.
        dark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferences.setDarkTheme(checked);
                setResult(Activity.RESULT_OK);
            }
        });
        RadioGroup formats = findViewById(R.id.setting_format);
        // The stored format must be one of FORMATS: "mp3" gives index 1 and checks the mp3 button,
        // while any other value gives -1, which is no array index.
        formats.check(FORMAT_IDS[java.util.Arrays.asList(FORMATS).indexOf(preferences.getFormat())]);
        formats.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its format name; an id not in FORMAT_IDS stores
                // nothing but still sets RESULT_OK.
                for (int i = 0; i < FORMAT_IDS.length; i++) {
                    if (FORMAT_IDS[i] == checkedId) preferences.setFormat(FORMATS[i]);
                }
                setResult(Activity.RESULT_OK);
            }
        });
    }
}
