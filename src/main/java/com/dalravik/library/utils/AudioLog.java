/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.dalravik.library.utils;

import android.util.Log;

public class AudioLog {
    private static final String TAG = "AudioLibrary";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
