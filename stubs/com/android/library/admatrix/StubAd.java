/*
 * Stand-in for the admatrix ad library (the ad service cannot be had here): what its ads share.
 * There are no ads to show: a load reports loaded, posted to the main thread as a network answer
 * would be, and a shown ad is a plain dialog.
 */
package com.android.library.admatrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public abstract class StubAd {
    protected final Activity activity;
    protected AdListener adListener;
    private boolean loaded;

    protected StubAd(Activity activity) {
        this.activity = activity;
    }

    public void setAdUnit(AdUnits adUnit) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a plain dialog that stands for the ad; closing it reports onAdClosed. */
    public void show() {
        loaded = false;
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (adListener != null) adListener.onAdClosed();
                    }
                })
                .show();
    }
}
