/* Stand-in for the admatrix ad library's ad unit (the ad service cannot be had here): no ad is fetched for it. */
package com.android.library.admatrix;

public class AdUnits {
    public static AdUnits create(String id) {
        return new AdUnits();
    }

    public static AdUnits createAppWall(String id) {
        return new AdUnits();
    }
}
