/* Stand-in for the Fast Android Networking library (not served here): real HTTP through OkHttp. */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

import java.util.concurrent.atomic.AtomicInteger;

public class AndroidNetworking {

    /** Requests sent whose callback has not yet been posted to the main thread (lets tests wait). */
    public static final AtomicInteger PENDING_REQUESTS = new AtomicInteger();

    private AndroidNetworking() {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.PutRequestBuilder put(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
