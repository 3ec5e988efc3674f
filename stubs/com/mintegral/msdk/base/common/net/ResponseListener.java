/* Stand-in (ad SDK): the callback of a request to the ad server. */
package com.mintegral.msdk.base.common.net;

import com.mintegral.msdk.base.common.net.error.RequestError;

public interface ResponseListener<T> {
    void onErrorResponse(RequestError errorInfo);

    void onResponse(Response<T> response);
}
