/* Stand-in (ad SDK): the parameters of a request to the ad server. */
package com.mintegral.msdk.base.common.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }
}
