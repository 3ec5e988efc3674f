/* Stand-in (ad SDK): the SDK's database; the stores that take it keep their rows in memory. */
package com.mintegral.msdk.base.db;

import android.content.Context;

public class DatabaseHelper {
    private static final DatabaseHelper instance = new DatabaseHelper();

    public static DatabaseHelper getInstance(Context context) {
        return instance;
    }
}
