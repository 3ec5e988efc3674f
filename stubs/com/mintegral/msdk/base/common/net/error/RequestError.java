/* Stand-in (ad SDK): the ad server's error answer. */
package com.mintegral.msdk.base.common.net.error;

public class RequestError {
    public final int errorCode;
    public final String message;

    public RequestError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
