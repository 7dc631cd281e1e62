package com.baidu.roosdk.httpdownloader;

/**
 * One download for {@link FileDownloader}: the URL and who is told how it goes.
 */
public class DownloadRequest {

    private final DownloadListener listener;
    private final String url;

    public DownloadRequest(DownloadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }
}
