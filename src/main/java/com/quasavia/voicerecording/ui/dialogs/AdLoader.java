/*
 * Starts the ad SDK with the app's id and key, then preloads the app wall unit.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Activity;

import com.mintegral.msdk.appwall.preload.WallPreloader;
import com.mintegral.msdk.base.controller.SdkController;
import com.quasavia.voicerecording.helpers.AdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the ad SDK with the app's ids and preloads its app wall.
 */
public class AdLoader {
    /**
     * Created eagerly as the one shared instance.
     */
    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    public void loadAds(Activity activity) {
        // The SDK is initialized before the preload that depends on it.
        SdkController.getInstance().init(activity, AdConfig.AD_APP_ID, AdConfig.AD_APP_KEY);
        Map<String, Object> preloadInfo = new HashMap<>();
        // resolve prefixes the app id, so the unit id is "voicerecording_app_wall".
        preloadInfo.put("unit_id", AdConfig.resolve(AdConfig.APP_WALL_ID));
        WallPreloader.getInstance().preload(preloadInfo);
    }
}
