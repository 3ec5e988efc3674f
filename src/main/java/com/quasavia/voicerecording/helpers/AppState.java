package com.quasavia.voicerecording.helpers;

import com.cody.supads.billing.VipBilling;

/**
 * What the app shows for the user's state: ads stay on unless VIP was bought.
 */
public class AppState {
    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public boolean isAdsEnabled() {
        return !VipBilling.isVip();
    }
}
