package com.baidu.roosdk.thirdplayer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The HTTP requests of {@link DownloadHandler}: one client for all downloads, each request
 * answered on OkHttp's threads.
 */
public class HttpDownloader {

    private static final HttpDownloader INSTANCE = new HttpDownloader();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private HttpDownloader() {
    }

    public static HttpDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * GETs the whole url.
     */
    public void request(String url, Callback callback) throws IOException {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * GETs the bytes start to end (both included) of url.
     */
    public void requestRange(String url, long start, long end, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + start + "-" + end)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
