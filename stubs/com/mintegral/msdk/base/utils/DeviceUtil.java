/* Stand-in (ad SDK): this device's id, made once per process. */
package com.mintegral.msdk.base.utils;

import java.util.UUID;

public class DeviceUtil {
    private static final UUID uuid = UUID.randomUUID();

    public static UUID getUuid() {
        return uuid;
    }
}
