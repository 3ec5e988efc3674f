/* Stand-in (ad SDK): one ad offer, read from the wall answer's JSON. */
package com.mintegral.msdk.base.entity;

import org.json.JSONObject;

public class CampaignEx {
    private final String id;
    private final String packageName;
    private final int offerType;
    private final int wtick;
    private final boolean retarget;
    private int tab;

    public CampaignEx(JSONObject json) {
        id = json.optString("id");
        packageName = json.optString("package_name");
        offerType = json.optInt("offer_type");
        wtick = json.optInt("wtick");
        retarget = json.optInt("retarget_offer") == 1;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getOfferType() {
        return offerType;
    }

    public int getWtick() {
        return wtick;
    }

    public boolean isRetarget() {
        return retarget;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }
}
