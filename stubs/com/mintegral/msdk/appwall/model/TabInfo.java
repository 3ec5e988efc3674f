/* Stand-in (ad SDK): one tab of the app wall's style, read from the style's tab JSON. */
package com.mintegral.msdk.appwall.model;

import org.json.JSONObject;

public class TabInfo {
    private final String tabName;
    private final int category;
    private final int adNum;
    private final int totalNum;
    private final NativeCampaignInfo nativeCampaignInfo;

    public TabInfo(JSONObject json) {
        tabName = json.optString("name");
        category = json.optInt("category");
        adNum = json.optInt("ad_num");
        totalNum = json.optInt("tnum");
        JSONObject nativeInfo = json.optJSONObject("native");
        nativeCampaignInfo = nativeInfo == null ? null : new NativeCampaignInfo(nativeInfo);
    }

    public String getTabName() {
        return tabName;
    }

    public int getCategory() {
        return category;
    }

    public int getAdNum() {
        return adNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public NativeCampaignInfo getNativeCampaignInfo() {
        return nativeCampaignInfo;
    }
}
