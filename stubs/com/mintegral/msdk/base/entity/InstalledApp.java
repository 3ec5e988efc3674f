/* Stand-in (ad SDK): an offer whose app is installed already. */
package com.mintegral.msdk.base.entity;

public class InstalledApp {
    private final String id;
    private final String packageName;

    public InstalledApp(String id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }
}
