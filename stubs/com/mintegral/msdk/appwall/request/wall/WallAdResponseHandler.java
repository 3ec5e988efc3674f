/* Stand-in (ad SDK): the callback of a wall request. */
package com.mintegral.msdk.appwall.request.wall;

import com.mintegral.msdk.base.common.net.response.ResponseFrame;
import com.mintegral.msdk.base.entity.CampaignUnit;

import java.util.List;

public abstract class WallAdResponseHandler {
    public String unitId;

    public abstract void onLoadFailed(int requestType, String errorMsg);

    public abstract void onLoadSucceed(List<ResponseFrame> resultList, CampaignUnit unit);
}
