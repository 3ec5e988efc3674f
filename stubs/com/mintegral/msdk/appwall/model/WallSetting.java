/* Stand-in (ad SDK): the app wall's settings, the other name of WallStyle, which implements it. */
package com.mintegral.msdk.appwall.model;

import java.util.List;

public interface WallSetting {
    List<TabInfo> getTabs();
}
