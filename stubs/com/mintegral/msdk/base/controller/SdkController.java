/* Stand-in (ad SDK): holds what the SDK was started with (context, app id and key) and the installed apps among its offers. */
package com.mintegral.msdk.base.controller;

import android.content.Context;

import com.mintegral.msdk.base.entity.InstalledApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkController {
    private static final SdkController instance = new SdkController();
    private static final List<InstalledApp> installedApps = new CopyOnWriteArrayList<>();
    private volatile List<Long> installedIds = new ArrayList<>();
    private Context context;
    private String appId;
    private String appKey;

    public static SdkController getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static List<InstalledApp> getInstalledApps() {
        return installedApps;
    }

    /** The numeric campaign ids of the installed apps, as the wall request sends them. */
    public List<Long> getInstalledIds() {
        return installedIds;
    }

    public void refreshInstalledApps() {
        List<Long> ids = new ArrayList<>();
        for (InstalledApp app : installedApps) {
            try {
                ids.add(Long.parseLong(app.getId()));
            } catch (NumberFormatException e) {
                // not a numeric campaign id
            }
        }
        installedIds = ids;
    }
}
