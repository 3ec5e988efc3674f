/* Stand-in (ad SDK): a wall tab's native ad unit, read from the tab's "native" JSON. */
package com.mintegral.msdk.appwall.model;

import org.json.JSONObject;

public class NativeCampaignInfo {
    private final String unitId;
    private final String facebookPlacementId;

    NativeCampaignInfo(JSONObject json) {
        unitId = json.optString("unit_id");
        facebookPlacementId = json.optString("facebook_placementid");
    }

    public String getUnitId() {
        return unitId;
    }

    public String getFacebookPlacementId() {
        return facebookPlacementId;
    }
}
