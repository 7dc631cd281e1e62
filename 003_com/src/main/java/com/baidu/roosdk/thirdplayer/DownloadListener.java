/*
 * Callbacks for a download's finish, progress fraction, pause and stop.
 */
package com.baidu.roosdk.thirdplayer;

public interface DownloadListener {
    void onFinish();

    void onProgress(float progress);

    void onPaused();

    void onStopped();
}
