/* Stand-in (ad SDK): asks the ad server for the app's setting; the answer is logged, as SettingManager stores none. */
package com.mintegral.msdk.setting;

import android.content.Context;

import com.mintegral.msdk.appwall.WallConfig;
import com.mintegral.msdk.base.common.net.AdServer;
import com.mintegral.msdk.base.common.net.Response;
import com.mintegral.msdk.base.common.net.ResponseListener;
import com.mintegral.msdk.base.common.net.error.RequestError;
import com.mintegral.msdk.base.common.net.params.RequestParams;
import com.mintegral.msdk.base.utils.CommonMD5;
import com.mintegral.msdk.base.utils.LogUtil;

import org.json.JSONObject;

public class SettingRequester {
    public void requestSetting(Context context, String appId, String appKey) {
        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("sign", CommonMD5.getMD5(appId + appKey));
        AdServer.answer(WallConfig.SETTING_URL, params, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(RequestError errorInfo) {
                LogUtil.d("SettingRequester", "setting error: " + errorInfo.message);
            }

            @Override
            public void onResponse(Response<JSONObject> response) {
                LogUtil.d("SettingRequester", "setting: " + response.json);
            }
        });
    }
}
