/* Stand-in (ad SDK): the ids of offers already clicked (TTC) per unit, in memory; an id expires after a day. */
package com.mintegral.msdk.base.db;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TtcDao {
    static final long EXPIRY_MS = 24 * 60 * 60 * 1000;
    private static final TtcDao instance = new TtcDao();
    private final Map<String, Map<String, Long>> idsByUnit = new ConcurrentHashMap<>();

    public static TtcDao getInstance(DatabaseHelper helper) {
        return instance;
    }

    public void clearExpired() {
        for (Map<String, Long> ids : idsByUnit.values()) {
            for (Iterator<Long> it = ids.values().iterator(); it.hasNext(); ) {
                if (System.currentTimeMillis() - it.next() > EXPIRY_MS) {
                    it.remove();
                }
            }
        }
    }

    /** @return the unit's ids, comma-separated, or an empty string */
    public String getTtcIds(String unitId) {
        Map<String, Long> ids = idsByUnit.get(unitId);
        return ids == null ? "" : TextUtils.join(",", ids.keySet());
    }
}
