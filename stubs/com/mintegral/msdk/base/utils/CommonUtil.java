/* Stand-in (ad SDK): helpers that the app wall calls on offers. */
package com.mintegral.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mintegral.msdk.base.entity.CampaignEx;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;

public class CommonUtil {

    /** Drops empty entries. */
    public static void prepareCampaigns(List<CampaignEx> campaigns) {
        campaigns.removeAll(Collections.singleton(null));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRetargetOffer(CampaignEx campaign) {
        return campaign.isRetarget();
    }

    /** Offers of installed apps are shown only when ticked (wtick) or retargeted: no other case allows them. */
    public static boolean isInstalledOfferAllowed(CampaignEx campaign) {
        return false;
    }

    public static String jsonArrayToString(JSONArray array) {
        return array.toString();
    }
}
