/* Stand-in for the push-message service's client (the service cannot be had here): nothing is received. */
package com.android.library.fcm;

import android.content.Context;

public class FcmManager {
    public static void init(Context context) {
    }
}
