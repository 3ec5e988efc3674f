package com.quasavia.voicerecording.helpers;

/**
 * The app's ad ids. Unit ids are kept per ad placement and resolved under the app's ad id.
 */
public class AdConfig {
    public static final String AD_APP_ID = "voicerecording";
    public static final String AD_APP_KEY = "voicerecording-key";
    public static final String EXIT_AD_ID = "exit";
    public static final String APP_WALL_ID = "app_wall";
    public static final String INTERSTITIAL_ID = "interstitial";

    /** @return the full unit id of a placement */
    public static String resolve(String placementId) {
        return AD_APP_ID + "_" + placementId;
    }
}
