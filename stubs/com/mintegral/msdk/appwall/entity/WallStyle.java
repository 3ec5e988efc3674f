/* Stand-in (ad SDK): the app wall's style, parsed from the style JSON that the server sends. */
package com.mintegral.msdk.appwall.entity;

import com.mintegral.msdk.appwall.model.TabInfo;
import com.mintegral.msdk.appwall.model.WallSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WallStyle implements WallSetting {
    private final List<TabInfo> tabs = new ArrayList<>();

    public static WallStyle parse(JSONObject json) throws JSONException {
        WallStyle style = new WallStyle();
        JSONArray tabs = json.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            style.tabs.add(new TabInfo(tabs.getJSONObject(i)));
        }
        return style;
    }

    @Override
    public List<TabInfo> getTabs() {
        return tabs;
    }
}
