/* Stand-in for the supads VIP/ad service's main-screen hooks (the service cannot be had here): the VIP banner opens the VIP offer's billing. */
package com.cody.supads.activity;

import android.app.Activity;
import android.view.View;

import com.cody.supads.billing.VipBilling;

public class MainActivity {
    public static void onMainLaunch(Activity activity) {
    }

    /** Shows the banner view while not VIP; a tap on it asks to buy VIP. */
    public static void setupForVipBanner(final Activity activity, int bannerId) {
        View banner = activity.findViewById(bannerId);
        if (banner != null) {
            banner.setVisibility(VipBilling.isVip() ? View.GONE : View.VISIBLE);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipBilling.purchase(activity, new VipBilling.PurchaseListener() {
                        @Override
                        public void onPurchase(boolean paid) {
                        }
                    });
                }
            });
        }
    }
}
