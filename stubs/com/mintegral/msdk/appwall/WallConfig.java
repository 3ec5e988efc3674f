/* Stand-in for the app wall's server addresses (the ad server cannot be had here): names on the in-process AdServer. */
package com.mintegral.msdk.appwall;

public class WallConfig {
    public static final String url = "wall_style";
    public static final String REQUEST_URL = "wall_ads";
    public static final String SETTING_URL = "setting";
}
