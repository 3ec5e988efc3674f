/*
 * Stand-in for the ad server (it cannot be had here): one in-process server. Whoever runs it puts
 * a JSON answer on an address; each request to that address gets it, posted to the main thread as
 * a network reply would be, and a request to an address with nothing on it gets an error.
 */
package com.mintegral.msdk.base.common.net;

import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.base.common.net.error.RequestError;
import com.mintegral.msdk.base.common.net.params.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServer {
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final Map<String, List<RequestParams>> requests = new ConcurrentHashMap<>();

    public static void put(String address, JSONObject answer) {
        answers.put(address, answer.toString());
    }

    public static void clear() {
        answers.clear();
        requests.clear();
    }

    /** The requests that reached the address, oldest first. */
    public static List<RequestParams> requests(String address) {
        List<RequestParams> list = requests.get(address);
        return list == null ? new ArrayList<RequestParams>() : new ArrayList<>(list);
    }

    public static void answer(final String address, RequestParams params, final ResponseListener<JSONObject> listener) {
        List<RequestParams> list = requests.get(address);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(address, list);
        }
        list.add(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String answer = answers.get(address);
                if (answer == null) {
                    listener.onErrorResponse(new RequestError(404, "no answer at " + address));
                    return;
                }
                try {
                    listener.onResponse(new Response<>(new JSONObject(answer)));
                } catch (JSONException e) {
                    listener.onErrorResponse(new RequestError(500, e.getMessage()));
                }
            }
        });
    }
}
