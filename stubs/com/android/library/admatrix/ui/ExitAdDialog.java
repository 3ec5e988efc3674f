/* Stand-in for the admatrix exit dialog (the ad service cannot be had here): a plain dialog whose two buttons call onCancel and onExit. */
package com.android.library.admatrix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.library.admatrix.StubAd;

public class ExitAdDialog extends StubAd {
    public interface ExitListener {
        void onCancel();

        void onExit();
    }

    private ExitListener exitListener;
    private AlertDialog dialog;

    public ExitAdDialog(Activity activity) {
        super(activity);
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void loadAd() {
        load();
    }

    @Override
    public void show() {
        dialog = new AlertDialog.Builder(activity).setMessage("Exit?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        exitListener.onCancel();
                    }
                })
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        exitListener.onExit();
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
