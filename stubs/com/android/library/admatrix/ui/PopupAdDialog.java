/* Stand-in for the admatrix popup ad (the ad service cannot be had here): show is a plain dialog. */
package com.android.library.admatrix.ui;

import android.app.Activity;

import com.android.library.admatrix.StubAd;

public class PopupAdDialog extends StubAd {
    public PopupAdDialog(Activity activity) {
        super(activity);
    }
}
