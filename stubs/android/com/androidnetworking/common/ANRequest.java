/* Stand-in for the Fast Android Networking library (not served here): real HTTP through OkHttp,
   run on OkHttp's threads, with every callback delivered on the main thread. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters;
    private final Map<String, String> multipartParameters;
    private final Map<String, File> multipartFiles;

    public ANRequest(PostRequestBuilder builder) {
        this(builder.method, builder.url, builder.headers, builder.bodyParameters, null, null);
    }

    private ANRequest(String method, String url, Map<String, String> headers, Map<String, String> bodyParameters,
                      Map<String, String> multipartParameters, Map<String, File> multipartFiles) {
        this.method = method;
        this.url = url;
        this.headers = new LinkedHashMap<>(headers);
        this.bodyParameters = bodyParameters == null ? null : new LinkedHashMap<>(bodyParameters);
        this.multipartParameters = multipartParameters == null ? null : new LinkedHashMap<>(multipartParameters);
        this.multipartFiles = multipartFiles == null ? null : new LinkedHashMap<>(multipartFiles);
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Reply() {
            @Override
            void onResponse(Response response, String body) {
                JSONObject json = toJSONObject(body);
                if (json == null) {
                    listener.onError(parseError(body));
                } else {
                    listener.onResponse(json);
                }
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        send(new Reply() {
            @Override
            void onResponse(Response response, String body) {
                JSONObject json = toJSONObject(body);
                if (json == null) {
                    listener.onError(parseError(body));
                } else {
                    listener.onResponse(response, json);
                }
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsOkHttpResponseAndString(final OkHttpResponseAndStringRequestListener listener) {
        send(new Reply() {
            @Override
            void onResponse(Response response, String body) {
                listener.onResponse(response, body);
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    private abstract static class Reply {
        abstract void onResponse(Response response, String body);

        abstract void onError(ANError error);
    }

    private static JSONObject toJSONObject(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static ANError parseError(String body) {
        return new ANError(0, body, "parseError");
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        RequestBody body = null;
        if (multipartFiles != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> part : multipartParameters.entrySet()) {
                if (part.getValue() != null) {
                    multipart.addFormDataPart(part.getKey(), part.getValue());
                }
            }
            for (Map.Entry<String, File> part : multipartFiles.entrySet()) {
                File file = part.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(part.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            body = multipart.build();
        } else if (bodyParameters != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
                if (parameter.getValue() != null) {
                    form.add(parameter.getKey(), parameter.getValue());
                }
            }
            body = form.build();
        }
        return builder.method(method, body).build();
    }

    private void send(final Reply reply) {
        AndroidNetworking.PENDING_REQUESTS.incrementAndGet();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Call call;
        try {
            call = CLIENT.newCall(buildRequest());
        } catch (RuntimeException e) {
            deliver(mainThread, reply, null, null, new ANError(0, "", "requestError: " + e.getMessage()));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(mainThread, reply, null, null, new ANError(0, "", "connectionError: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    deliver(mainThread, reply, response, body, null);
                } else {
                    deliver(mainThread, reply, response, body,
                            new ANError(response.code(), body, "responseFromServerError: " + response.code() + " " + response.message()));
                }
            }
        });
    }

    private static void deliver(Handler mainThread, final Reply reply, final Response response, final String body,
                                final ANError error) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    reply.onError(error);
                } else {
                    reply.onResponse(response, body);
                }
            }
        });
        AndroidNetworking.PENDING_REQUESTS.decrementAndGet();
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * The tag is ignored here, unlike the library, which keeps it so that
         * AndroidNetworking.cancel(tag) can cancel the request.
         */
        public GetRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored here, unlike the library, which uses it to order queued
         * requests; in this stub every request is handed straight to OkHttp's queue.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, headers, null, null, null);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final String method;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this(url, "POST");
        }

        PostRequestBuilder(String url, String method) {
            this.url = url;
            this.method = method;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * The tag is ignored, so unlike the library, cancelling by tag cannot reach this request.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored, as in GetRequestBuilder, so this request is never ordered
         * against others.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class PutRequestBuilder extends PostRequestBuilder {
        public PutRequestBuilder(String url) {
            super(url, "PUT");
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> multipartParameters = new LinkedHashMap<>();
        private final Map<String, File> multipartFiles = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipartParameters.put(key, value);
            return this;
        }

        public MultiPartBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * The tag is ignored here, unlike the library, which keeps it for cancelling by tag.
         */
        public MultiPartBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored here, unlike the library, which orders uploads by it.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("POST", url, headers, null, multipartParameters, multipartFiles);
        }
    }
}
