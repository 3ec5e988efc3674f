/* Stand-in for the ad SDK's preload listener wrapper (the SDK cannot be had here): passes calls on and remembers that it notified. */
package com.mintegral.msdk.preload.listener;

import com.mintegral.msdk.out.PreloadListener;

public class PreloadListenerWrapper implements PreloadListener {
    private final PreloadListener listener;
    private volatile boolean notified;

    public PreloadListenerWrapper(PreloadListener listener) {
        this.listener = listener;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public void onPreloadSucceed() {
        listener.onPreloadSucceed();
    }

    @Override
    public void onPreloadFaild(String message) {
        listener.onPreloadFaild(message);
    }
}
