/*
 * Holds the state of one download speed test. start sends a tagged GET, and DownloadCallback
 * measures the response, writing the byte and time counters here from the network thread while the
 * scan ticker polls getMomentDownloadBit. notifyResult forwards states to a weakly held callback,
 * and stop sets stopped and cancels by the request's tag.
 */
package com.baidu.libnetutil.speed.util;

import com.baidu.common.log.BDLog;
import com.baidu.common.network.OkHttpUtil;

import java.lang.ref.WeakReference;

import okhttp3.Request;

/**
 * Downloads from the speed test server for up to 10 s and records byte counts; speeds are in MB/s.
 */
public class HttpDownLoadTest {
    private OkHttpUtil httpUtil = new OkHttpUtil();
    private Request request;
    double averageDownloadBit = 0.0D;
    double elapsedSeconds = 1.0D;
    /**
     * volatile because it is written on the network thread and read by the ticker on another
     * thread.
     */
    volatile long downloadedBytes = 0L;
    double lastSnapshotBytes = 0.0D;
    volatile boolean stopped = false;
    private WeakReference<IHttpDownLoadCallback> callbackRef;

    public HttpDownLoadTest() {
        // The test server can be set by the system property libnetutil.speedtest.url.
        String url = System.getProperty("libnetutil.speedtest.url", "https://speedtest.example/SpeedTest");
        this.request = (new Request.Builder()).url(url).tag("downloadtest").build();
    }

    public double getAverageDownloadBit() {
        return this.averageDownloadBit;
    }

    /**
     * Returns the MB received since the previous call and advances the snapshot; at one call per
     * second this is MB/s, so 3,145,728 new bytes give 3.0.
     */
    public double getMomentDownloadBit() {
        double currentBytes = (double)this.downloadedBytes;
        double previousBytes = this.lastSnapshotBytes;
        Double.isNaN(currentBytes);
        this.lastSnapshotBytes = (double)this.downloadedBytes;
        return (currentBytes - previousBytes) / 1024.0D / 1024.0D;
    }

    public void start(IHttpDownLoadCallback callback) {
        // A null callback leaves the test idle with no request sent.
        if (callback == null) {
            return;
        }

        this.callbackRef = new WeakReference<>(callback);
        this.stopped = false;
        this.httpUtil.get(this.request, new DownloadCallback(this));
    }

    public void stop() {
        // stopped is set before cancelling so that a read failure that follows is measured as a
        // normal end.
        this.stopped = true;
        this.httpUtil.stop("downloadtest");
    }

    final void notifyResult(int result) {
        if (this.callbackRef != null) {
            IHttpDownLoadCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.onResult(result);
            }
        }

    }

    /**
     * Uses the elapsedSeconds last set by the read loop, which is the time up to the last chunk,
     * not the time of this call.
     */
    final void finishMeasurement() {
        double totalBytes = (double)this.downloadedBytes;
        double seconds = this.elapsedSeconds;
        Double.isNaN(totalBytes);
        this.averageDownloadBit = totalBytes / seconds / 1024.0D / 1024.0D;
        BDLog.i("HttpDownLoadTest", "downloadElapsedTime : %.2f , downloadByte : %d, averageDownloadByte : %.2f MB/s", seconds, this.downloadedBytes, this.averageDownloadBit);
        this.notifyResult(2);
    }

    public interface IHttpDownLoadCallback {

        int START = 1;
        int FINISH = 2;
        int ERROR_REQUEST_FAILURE = -1;
        int ERROR_RESPONSE_CODE = -2;
        int ERROR_DOWNLOAD_RES_DISCONNECT = -3;

        void onResult(int logicalState);
    }
}
