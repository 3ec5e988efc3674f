/* Stand-in (ad SDK): the request frequency cap; this stand-in lets every request through. */
package com.mintegral.msdk.config;

public class FrequencyController {
    private static final FrequencyController instance = new FrequencyController();

    public static FrequencyController getInstance() {
        return instance;
    }

    public boolean canRequestUnit(String unitId, String appId) {
        return true;
    }

    public boolean canRequest(String appId, int type, String unitId) {
        return true;
    }
}
