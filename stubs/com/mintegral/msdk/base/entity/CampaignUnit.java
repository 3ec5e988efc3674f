/* Stand-in (ad SDK): the offers of one wall answer. */
package com.mintegral.msdk.base.entity;

import java.util.List;

public class CampaignUnit {
    private final List<CampaignEx> ads;

    public CampaignUnit(List<CampaignEx> ads) {
        this.ads = ads;
    }

    public List<CampaignEx> getAds() {
        return ads;
    }
}
