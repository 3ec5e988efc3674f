/* Stand-in (ad SDK): the SDK's string cache, in memory. */
package com.mintegral.msdk.base.db.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyValueStore {
    private static final KeyValueStore instance = new KeyValueStore();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static KeyValueStore getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
