/* Stand-in (ad SDK): the click handling of a unit's offers; no clicks are made here. */
package com.mintegral.msdk.click;

import android.content.Context;

public class ClickController {
    public ClickController(Context context, String unitId) {
    }
}
