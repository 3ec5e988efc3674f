/*
 * Shows a three-button rating prompt over the given activity and records in the preferences when
 * the user is done with it. Rate and never both mark the rating as done; later only closes the
 * dialog and stores nothing, so the saved flag stays as it was.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.helpers.PreferencesManager;

/**
 * Asks for a rating: rate opens the store page, later asks again another time, never stops asking.
 */
public class RatingDialog {

    /**
     * Builds and shows the dialog in one chain with the app's dialog theme; nothing is returned,
     * so callers cannot dismiss it themselves.
     */
    public static void showDialog(final Activity activity) {
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store is opened, so the prompt counts as
                        // done even when no app can take the intent.
                        PreferencesManager.getInstance(activity).setRatingDone();
                        try {
                            // The store link is built from this app's own package name; with no
                            // store app installed the exception is swallowed and the user sees
                            // nothing.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store app on this device
                        }
                    }
                })
                .setNeutralButton(R.string.rating_later, null)
                .setNegativeButton(R.string.rating_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesManager.getInstance(activity).setRatingDone();
                    }
                })
                .show();
    }
}
