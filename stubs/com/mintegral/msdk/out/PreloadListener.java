/* Stand-in for the ad SDK's preload callback, which the app implements (the SDK cannot be had here). */
package com.mintegral.msdk.out;

public interface PreloadListener {
    void onPreloadSucceed();

    void onPreloadFaild(String message);
}
