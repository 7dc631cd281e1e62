package com.baidu.download.lib;

/**
 * Callbacks of one download, called from the download's own looper thread.
 */
public interface IDownListener {

    /** The download waits behind another one. */
    void onPending();

    /** The download is starting. */
    void onPrepare();

    /** current of total bytes are written. */
    void onProgress(int current, int total);

    /** The download was paused. */
    void onPaused();

    /** The whole file is written. */
    void onFinished();

    /**
     * The download failed after its retries; code is 1 when the device has no space left, else 0,
     * and extra is the task's configured speed cap.
     */
    void onFailed(int code, String message, int extra);
}
