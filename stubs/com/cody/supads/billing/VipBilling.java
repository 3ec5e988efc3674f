/*
 * Stand-in for the VIP billing service (billing cannot be had here): it answers unpaid. Only test
 * code sets it paid, through the package-private field.
 */
package com.cody.supads.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VipBilling {
    public interface PurchaseListener {
        void onPurchase(boolean paid);
    }

    static boolean paid;

    public static boolean isVip() {
        return paid;
    }

    /** Answers on the main thread, as the store would. */
    public static void purchase(Activity activity, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchase(paid);
            }
        });
    }
}
