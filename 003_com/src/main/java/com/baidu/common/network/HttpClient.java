/*
 * Keeps one shared OkHttp client, built once when the enum constant is created, and sends GET and
 * POST requests through it asynchronously. Each response or failure goes to the caller's Callback
 * on an OkHttp worker thread. Callers needing other request shapes can take the client from
 * client() and build calls themselves.
 */
package com.baidu.common.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public enum HttpClient {
    instance;
    private final OkHttpClient mHttpClient;

    HttpClient() {
        // With retryOnConnectionFailure(false), a failed connection is reported to the callback
        // instead of being retried silently.
        mHttpClient = new OkHttpClient()
                .newBuilder()
                .retryOnConnectionFailure(false)
                .readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).
                connectTimeout(10, TimeUnit.SECONDS).
                build();
    }

    public OkHttpClient client() {
        return mHttpClient;
    }

    public void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        mHttpClient.newCall(request).enqueue(callback);
    }

    public void post(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        mHttpClient.newCall(request).enqueue(callback);
    }

    public void post(String url, Headers header, RequestBody body, Callback callback) {
        // headers(header) replaces every header set earlier on this builder with the given set.
        Request request = new Request.Builder().url(url).headers(header).post(body).build();
        mHttpClient.newCall(request).enqueue(callback);
    }
}
