/* Stand-in for the ad SDK's constants (the SDK cannot be had here): only what the app wall reads. */
package com.mintegral.msdk;

public class MIntegralConstans {
    /** Preload results are handled on the thread that hears them. */
    public static boolean PRELOAD_RESULT_IN_SUBTHREAD = false;
}
