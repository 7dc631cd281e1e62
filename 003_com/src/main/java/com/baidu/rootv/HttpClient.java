/*
 * Enum singleton sharing one OkHttpClient with no retry on connection failure, a 10-second connect
 * timeout and 30-second read and write timeouts; get builds a plain GET request and enqueues it
 * asynchronously, so the result arrives on the given callback.
 */
package com.baidu.rootv;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public enum HttpClient {

    instance;

    private final OkHttpClient mHttpClient;

    private HttpClient() {
        mHttpClient = new OkHttpClient().newBuilder().retryOnConnectionFailure(false)
                .readTimeout(30l, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS).build();
    }

    public OkHttpClient client() {
        return mHttpClient;
    }

    public void get(String url, Callback callback){
        Request request = new Request.Builder().url(url).build();
        mHttpClient.newCall(request).enqueue(callback);
    }
}
