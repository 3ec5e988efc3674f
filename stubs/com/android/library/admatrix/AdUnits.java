/* Stand-in for the admatrix ad library's ad unit (the ad service cannot be had here). */
package com.android.library.admatrix;

public class AdUnits {
    private final String id;
    private final boolean appWall;

    private AdUnits(String id, boolean appWall) {
        this.id = id;
        this.appWall = appWall;
    }

    public static AdUnits create(String id) {
        return new AdUnits(id, false);
    }

    public static AdUnits createAppWall(String id) {
        return new AdUnits(id, true);
    }
}
