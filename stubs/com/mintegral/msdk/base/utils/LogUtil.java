/* Stand-in (ad SDK): the SDK's log. */
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
