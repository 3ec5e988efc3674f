/* Stand-in (ad SDK): the wall request, sent to the in-process AdServer; its "ads" answer becomes a CampaignUnit. */
package com.mintegral.msdk.appwall.request.wall;

import android.content.Context;

import com.mintegral.msdk.base.common.net.AdServer;
import com.mintegral.msdk.base.common.net.Response;
import com.mintegral.msdk.base.common.net.ResponseListener;
import com.mintegral.msdk.base.common.net.error.RequestError;
import com.mintegral.msdk.base.common.net.params.RequestParams;
import com.mintegral.msdk.base.common.net.response.ResponseFrame;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.CampaignUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WallAdRequest {
    public WallAdRequest(Context context) {
    }

    public void request(final int method, String url, RequestParams params, final WallAdResponseHandler handler) {
        AdServer.answer(url, params, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(RequestError errorInfo) {
                handler.onLoadFailed(method, errorInfo.message);
            }

            @Override
            public void onResponse(Response<JSONObject> response) {
                List<CampaignEx> ads = new ArrayList<>();
                JSONArray array = response.json.optJSONArray("ads");
                for (int i = 0; array != null && i < array.length(); i++) {
                    ads.add(new CampaignEx(array.optJSONObject(i)));
                }
                handler.onLoadSucceed(new ArrayList<ResponseFrame>(), new CampaignUnit(ads));
            }
        });
    }
}
