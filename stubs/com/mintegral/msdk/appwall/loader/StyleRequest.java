/* Stand-in (ad SDK): the wall style request, sent to the in-process AdServer. */
package com.mintegral.msdk.appwall.loader;

import android.content.Context;

import com.mintegral.msdk.base.common.net.AdServer;
import com.mintegral.msdk.base.common.net.ResponseListener;
import com.mintegral.msdk.base.common.net.params.RequestParams;

import org.json.JSONObject;

public class StyleRequest {
    public StyleRequest(Context context) {
    }

    public void send(int method, String url, RequestParams params, ResponseListener<JSONObject> listener) {
        AdServer.answer(url, params, listener);
    }
}
