/* Stand-in (ad SDK): the apps' ad settings; none is stored, so the default (preload on, no native pre-request) serves. */
package com.mintegral.msdk.setting;

public class SettingManager {
    private static final SettingManager instance = new SettingManager();
    private final AppSetting defaultSetting = new AppSetting(0, 1);

    public static SettingManager getInstance() {
        return instance;
    }

    /** @return whether the app's setting is to be fetched: it is while none is stored */
    public boolean checkAppSetting(String appId) {
        return getAppSetting(appId) == null;
    }

    public boolean checkSettingUpdate(String appId, int type, String unitId) {
        return getAppSetting(appId) == null;
    }

    public AppSetting getAppSetting(String appId) {
        return null;
    }

    public AppSetting getDefaultAppSetting() {
        return defaultSetting;
    }
}
