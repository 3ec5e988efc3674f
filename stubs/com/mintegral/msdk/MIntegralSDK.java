/* Stand-in for the ad SDK's entry point (the SDK cannot be had here): a preload goes to the app wall's preloader. */
package com.mintegral.msdk;

import com.mintegral.msdk.appwall.preload.WallPreloader;

import java.util.Map;

public class MIntegralSDK {
    public void preload(Map<String, Object> preloadInfo) {
        WallPreloader.getInstance().preload(preloadInfo);
    }
}
