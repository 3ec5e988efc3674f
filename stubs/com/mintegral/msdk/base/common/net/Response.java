/* Stand-in (ad SDK): the ad server's answer. */
package com.mintegral.msdk.base.common.net;

public class Response<T> {
    public final T json;

    public Response(T json) {
        this.json = json;
    }
}
