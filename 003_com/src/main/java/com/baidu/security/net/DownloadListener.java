/*
 * Callbacks for a download's start, percent progress, and success or failure.
 */
package com.baidu.security.net;

public interface DownloadListener {

    public void onStart();

    public void onProgress(int progress);

    public void onSuccess();

    public void onFailure();
}
