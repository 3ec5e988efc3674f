/* Stand-in for the supads VIP/ad service's start screen (the service cannot be had here): no exit event is sent. */
package com.cody.supads.activity;

import android.app.Activity;

public class StartActivity {
    public static void onEventExit(Activity activity) {
    }
}
