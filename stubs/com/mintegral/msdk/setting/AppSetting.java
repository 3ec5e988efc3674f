/* Stand-in (ad SDK): an app's ad settings. */
package com.mintegral.msdk.setting;

public class AppSetting {
    private final int wallImpWhenPro;
    private final int preloadWall;

    /**
     * @param wallImpWhenPro 0 or 1: no native pre-request; else one is made
     * @param preloadWall    1: the wall is preloaded
     */
    public AppSetting(int wallImpWhenPro, int preloadWall) {
        this.wallImpWhenPro = wallImpWhenPro;
        this.preloadWall = preloadWall;
    }

    public int getWallImpWhenPro() {
        return wallImpWhenPro;
    }

    public int getPreloadWall() {
        return preloadWall;
    }
}
