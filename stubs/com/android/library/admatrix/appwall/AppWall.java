/* Stand-in for the admatrix app wall (the ad service cannot be had here): show is a plain dialog; its style is not drawn. */
package com.android.library.admatrix.appwall;

import android.app.Activity;

import com.android.library.admatrix.StubAd;

public class AppWall extends StubAd {
    private final Style style = new Style();

    public AppWall(Activity activity) {
        super(activity);
    }

    public Style getStyle() {
        return style;
    }

    /** Takes colour, string and drawable resource ids of the wall's parts; a plain dialog draws none. */
    public static class Style {
        public Style setStatusBarColor(int id) { return this; }
        public Style setNavigationBarColor(int id) { return this; }
        public Style setTitle(int id) { return this; }
        public Style setTitleColor(int id) { return this; }
        public Style setTitleBackgroundColor(int id) { return this; }
        public Style setTabBackgroundColor(int id) { return this; }
        public Style setTabIndicatorColor(int id) { return this; }
        public Style setTabSelectedTextColor(int id) { return this; }
        public Style setTabUnselectedTextColor(int id) { return this; }
        public Style setBackgroundColor(int id) { return this; }
        public Style setButtonBackground(int id) { return this; }
    }
}
