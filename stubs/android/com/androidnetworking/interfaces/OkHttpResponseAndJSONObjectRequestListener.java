/* Stand-in for the Fast Android Networking library (not served here). */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import okhttp3.Response;

public interface OkHttpResponseAndJSONObjectRequestListener {

    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
