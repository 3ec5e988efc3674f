/*
 * Wraps the "settings" SharedPreferences with typed getters and setters, each with its default,
 * and holds the rules for the VIP and rating dialogs. One instance is kept per preferences object,
 * and every setter writes with apply(). shouldShowVipDialog changes state: a true answer stores
 * the time, so two calls in a row give true, then false.
 */
package com.quasavia.voicerecording.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.services.AudioService;

/**
 * The app's settings and dialog rules, kept in SharedPreferences.
 */
public class PreferencesManager {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000;
    private static PreferencesManager instance;
    private final SharedPreferences prefs;

    private PreferencesManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Context.getSharedPreferences returns one object per name within a process, so the
        // instance is normally reused; it is rebuilt only if a different object comes back.
        if (instance == null || instance.prefs != prefs) {
            instance = new PreferencesManager(prefs);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so the getters see
        // the new value right away.
        prefs.edit().putInt(key, value).apply();
    }

    /** @return 0 name, 1 date, 2 size (the order of sort_array) */
    public int getSortType() {
        // Default 0, the name order.
        return prefs.getInt("sort_type", 0);
    }

    public void setSortType(int sortType) {
        prefs.edit().putInt("sort_type", sortType).apply();
    }

    public boolean isSortDescending() {
        return prefs.getBoolean("sort_descending", false);
    }

    public void setSortDescending(boolean descending) {
        prefs.edit().putBoolean("sort_descending", descending).apply();
    }

    public boolean isDarkTheme() {
        return prefs.getBoolean("dark_theme", false);
    }

    public void setDarkTheme(boolean dark) {
        prefs.edit().putBoolean("dark_theme", dark).apply();
    }

    /** @return the activities' theme */
    public int getThemeId() {
        // Activity theme; getTheme gives the matching dialog theme from the same flag.
        return isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    /** @return the dialogs' theme */
    public int getTheme() {
        return isDarkTheme() ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_DeviceDefault_Light_Dialog;
    }

    /** @return the recording format: wav, mp3, flac, ogg or m4a */
    public String getFormat() {
        // Default "wav". SettingActivity expects one of its five names here, and AudioService
        // records any unknown name as WAV.
        return prefs.getString("format", "wav");
    }

    public void setFormat(String format) {
        prefs.edit().putString("format", format).apply();
    }

    public float getVolumeBoost() {
        // Default 1.0, no change; AudioService uses it only while the boost is enabled.
        return prefs.getFloat("volume_boost", 1.0f);
    }

    public void setVolumeBoost(float boost) {
        prefs.edit().putFloat("volume_boost", boost).apply();
    }

    public boolean isVolumeBoostEnabled() {
        return prefs.getBoolean("volume_boost_enabled", false);
    }

    public void setVolumeBoostEnabled(boolean enabled) {
        prefs.edit().putBoolean("volume_boost_enabled", enabled).apply();
    }

    /**
     * The VIP offer shows at most once a day while ads are on; a true answer counts as shown.
     */
    public boolean shouldShowVipDialog() {
        long now = System.currentTimeMillis();
        // With ads off, the answer is false and no time is stored. Otherwise, if the offer was
        // shown at time T, a call at T plus 23 hours gives false and one at T plus 24 hours gives
        // true. With no stored time the default 0 lets the first call through.
        if (!AppState.getInstance().isAdsEnabled() || now - prefs.getLong("vip_dialog_shown", 0) < DAY_MS) {
            return false;
        }
        prefs.edit().putLong("vip_dialog_shown", now).apply();
        return true;
    }

    /**
     * The rating request shows once 3 recordings exist, until the user rated or declined.
     */
    public boolean shouldShowRatingDialog(Context context) {
        // Counts every entry in the folder whatever its type; a folder that can't be listed gives
        // null and so no dialog.
        String[] recordings = AudioService.getRecordingsDir(context).list();
        return !prefs.getBoolean("rating_done", false) && recordings != null && recordings.length >= 3;
    }

    public void setRatingDone() {
        prefs.edit().putBoolean("rating_done", true).apply();
    }
}
