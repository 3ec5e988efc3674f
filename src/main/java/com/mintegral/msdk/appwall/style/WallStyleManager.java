/*
 * Supplies the app-wall style for a unit, falling back to a built-in style. The cache is filled by
 * WallStyleLoader. A lazily created singleton reads the cached JSON under the same wall_style_ key
 * format and parses it with WallStyle.parse.
 */
package com.mintegral.msdk.appwall.style;

import android.text.TextUtils;

import com.mintegral.msdk.appwall.entity.WallStyle;
import com.mintegral.msdk.base.db.cache.KeyValueStore;

import org.json.JSONObject;

public class WallStyleManager {
	public static WallStyleManager	instance;

	private WallStyleManager(){
	}

	public static WallStyleManager getInstance(){
		if(instance == null){
			synchronized(WallStyleManager.class){
				if(instance == null){
					instance = new WallStyleManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Uses defaultStyle when the cache has no entry or an empty one, when parsing throws, or when
	 * parse returns null. The result is null only if the default also fails.
	 */
	public final WallStyle loadStyle(String appId, String unitId){
		WallStyle style = null;
		String key = "wall_style_" + appId + "_" + unitId;
		String cachedJson = KeyValueStore.getInstance().getString(key);
		if(!TextUtils.isEmpty(cachedJson)){
			try {
				style = WallStyle.parse(new JSONObject(cachedJson));
			} catch(Exception e){
				// an unparsable cached style falls back to the default one
			}

		}
		if(style == null){
			style = defaultStyle();
		}
		return style;
	}

	public final WallStyle defaultStyle(){
		WallStyle wallStyle = null;
		try {
			// This inline default has three tabs, each listing its layers, and it is parsed again
			// on every call.
			JSONObject json = new JSONObject("{\"unit_id\":23,\"landing_mode\":2,\"landing_url\":\"\",\"tabs\":[{\"id\":1,\"template\":1,\"name\":\"Featured\",\"category\":0,\"layers\":[{\"id\":1,\"type\":\"a\",\"name\":\"Feeds\"},{\"id\":2,\"type\":\"b\",\"name\":\"Recommended For You\"},{\"id\":3,\"type\":\"c\",\"name\":\"Awesome Apps\"},{\"id\":4,\"type\":\"d\",\"name\":\"You May Like\"}]},{\"id\":2,\"template\":1,\"name\":\"Game\",\"category\":1,\"layers\":[{\"id\":2,\"type\":\"b\",\"name\":\"Recommended For You\"},{\"id\":3,\"type\":\"c\",\"name\":\"Awesome Apps\"},{\"id\":4,\"type\":\"d\",\"name\":\"You May Like\"}]},{\"id\":3,\"template\":1,\"name\":\"App\",\"category\":2,\"layers\":[{\"id\":2,\"type\":\"b\",\"name\":\"Recommended For You\"},{\"id\":3,\"type\":\"c\",\"name\":\"Awesome Apps\"},{\"id\":4,\"type\":\"d\",\"name\":\"You May Like\"}]}]}");
			wallStyle = WallStyle.parse(json);
		} catch(Exception e){
			e.printStackTrace();
		}
		return wallStyle;
	}
}
