/*
 * Requests app-wall style definitions from the server and caches each returned style in the
 * key-value store. requestStyles sends signed parameters to WallConfig.url only when the frequency
 * controller allows both the unit and the app. The listener then writes each style under a
 * per-unit key that WallStyleManager reads later. Nothing is returned to the caller, and failures
 * are only logged.
 */
package com.mintegral.msdk.appwall.loader;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.appwall.WallConfig;
import com.mintegral.msdk.base.common.net.ResponseListener;
import com.mintegral.msdk.base.common.net.Response;
import com.mintegral.msdk.base.common.net.error.RequestError;
import com.mintegral.msdk.base.common.net.params.RequestParams;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.cache.KeyValueStore;
import com.mintegral.msdk.base.utils.CommonMD5;
import com.mintegral.msdk.base.utils.MLog;
import com.mintegral.msdk.config.FrequencyController;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallStyleLoader {
	private static final String TAG = "WallStyleLoader";
	private Context context;

	static String getTag(){
		return TAG;
	}

	public WallStyleLoader(Context context){
		this.context = context;
	}

	/**
	 * Returns without requesting when no context was given or either frequency check refuses;
	 * unitId is sent only when non-empty.
	 */
	public final void requestStyles(final String appId, String appKey, String unitId){
		if (context == null) {
			return;
		}
		FrequencyController controller = FrequencyController.getInstance();
		if (controller.canRequestUnit(unitId, appId) && controller.canRequest(appId, 3, unitId)) {
			StyleRequest request = new StyleRequest(context);
			RequestParams params = new RequestParams();
			params.add("app_id", appId);
			if(!TextUtils.isEmpty(unitId)){
				params.add("unit_id", unitId);
			}
			// The sign is the MD5 of appId and appKey joined with no separator, so appId "12" and
			// appKey "ab" hash "12ab".
			params.add("sign", CommonMD5.getMD5(appId + appKey));

			request.send(1, WallConfig.url, params, new ResponseListener<JSONObject>() {
				@Override
				public final void onErrorResponse(RequestError errorInfo) {
					MLog.d(getTag(), "errorCode = " + errorInfo.errorCode);
				}

				@Override
				public final void onResponse(Response<JSONObject> response) {
					try {
						if(response == null){
							MLog.d(getTag(), "wall style is null");
							return;
						}
						JSONArray styles = response.json.optJSONArray("style_list");
						if(styles != null && styles.length() > 0){
							for (int i = 0; i < styles.length(); i++) {
								// A non-object element throws here, and the outer catch ends the
								// loop, so later styles are not stored.
								JSONObject style = (JSONObject)styles.get(i);
								if(style != null){
									// A missing unit_id gives an empty string and a key ending in
									// the underscore; a repeated unit_id overwrites the earlier
									// entry.
									String unitId = style.optString("unit_id");
									style.put("current_time", System.currentTimeMillis());
									// styles are cached under the app id currently set on the SDK
									String currentAppId = SdkController.getInstance().getAppId();
									String json = style.toString();
									String key = "wall_style_" + currentAppId + "_" + unitId;
									KeyValueStore.getInstance().putString(key, json);
								}
							}
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
}
