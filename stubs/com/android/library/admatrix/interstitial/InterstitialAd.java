/* Stand-in for the admatrix interstitial ad (the ad service cannot be had here): showing it reports onAdClosed at once. */
package com.android.library.admatrix.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.library.admatrix.StubAd;

public class InterstitialAd extends StubAd {
    private boolean autoLoad;

    public InterstitialAd(Activity activity) {
        super(activity);
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
                if (autoLoad) load();
            }
        });
    }
}
