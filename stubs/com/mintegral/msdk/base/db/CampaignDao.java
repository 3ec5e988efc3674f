/* Stand-in (ad SDK): the stored offers, in memory; an offer expires an hour after it was stored. */
package com.mintegral.msdk.base.db;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CampaignDao {
    static final long EXPIRY_MS = 60 * 60 * 1000;
    private static final CampaignDao instance = new CampaignDao();
    private final List<Object[]> rows = new ArrayList<>(); // {campaign, unit id, stored at}

    public static CampaignDao getInstance(DatabaseHelper helper) {
        return instance;
    }

    public synchronized void insertCampaigns(List<CampaignEx> campaigns, String unitId) {
        for (CampaignEx campaign : campaigns) {
            rows.add(new Object[]{campaign, unitId, System.currentTimeMillis()});
        }
    }

    public synchronized int countCampaigns(int category, String unitId) {
        int count = 0;
        for (Object[] row : rows) {
            if (((CampaignEx) row[0]).getTab() == category && unitId.equals(row[1])) {
                count++;
            }
        }
        return count;
    }

    public synchronized void clearExpired() {
        for (Iterator<Object[]> it = rows.iterator(); it.hasNext(); ) {
            if (System.currentTimeMillis() - (Long) it.next()[2] > EXPIRY_MS) {
                it.remove();
            }
        }
    }
}
