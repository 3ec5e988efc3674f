/* Stand-in for the admatrix ad library's ad callbacks (the ad service cannot be had here). */
package com.android.library.admatrix;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdClosed() {
    }
}
