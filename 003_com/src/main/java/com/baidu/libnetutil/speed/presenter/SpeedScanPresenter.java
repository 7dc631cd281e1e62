/*
 * Runs the download test behind the scan view and turns its states into the three Callback
 * results. setVisible(VISIBLE) checks connectivity, starts HttpDownLoadTest and initialises the
 * view. The test's START state arms a ticker that shows the instant speed and a countdown once a
 * second. The other states cancel the ticker and forward a result to the weakly held callback,
 * which onDestroy drops.
 */
package com.baidu.libnetutil.speed.presenter;

import android.os.Handler;
import android.view.View;

import com.baidu.common.log.BDLog;
import com.baidu.common.network.NetStatus;
import com.baidu.libnetutil.speed.SpeedScanContract;
import com.baidu.libnetutil.speed.util.HttpDownLoadTest;

import java.lang.ref.WeakReference;

public class SpeedScanPresenter implements SpeedScanContract.Presenter, HttpDownLoadTest.IHttpDownLoadCallback {

    /**
     * Bound to the looper of the constructing thread, so the ticker runs there even when onResult
     * arrives from the network thread.
     */
    private Handler handler = new Handler();
    private SpeedScanContract.View view;
    private HttpDownLoadTest downloadTest = new HttpDownLoadTest();
    private SpeedScanPresenter.ScanTicker ticker = new SpeedScanPresenter.ScanTicker();
    /**
     * Held weakly, so the presenter does not keep the activity alive; once onDestroy nulls it,
     * results are dropped.
     */
    private WeakReference<SpeedScanPresenter.Callback> callbackRef;

    public SpeedScanPresenter(SpeedScanContract.View scanView, SpeedScanPresenter.Callback scanViewCallback) {
        this.view = scanView;
        this.callbackRef = new WeakReference<>(scanViewCallback);
        this.view.setPresenter(this);
    }

    private void notifyCallback(int logicalState) {
        if (this.callbackRef != null) {
            SpeedScanPresenter.Callback callback = this.callbackRef.get();
            if (callback != null) {
                callback.onScanResult(logicalState);
            }
        }

    }

    public double getAverageDownload() {
        return this.downloadTest.getAverageDownloadBit();
    }

    public int getVisibleState() {
        return this.view.getVisibility();
    }

    public void onDestroy() {
        if (this.callbackRef != null) {
            this.callbackRef = null;
        }

        if (this.downloadTest != null) {
            this.downloadTest.stop();
        }

    }

    @Override
    public void onResult(int logicalState) {
        // Maps download states to Callback codes: -3 (stream broke) becomes NOT_CONNECT_NETWORK,
        // -2 (non-200 response) and -1 (request failure) become ERROR_REQUEST_FAILURE, and FINISH
        // becomes FINNISH.
        switch (logicalState) {
            case -3:
                this.handler.removeCallbacks(this.ticker);
                this.notifyCallback(-2);
                break;
            case -2:
                this.handler.removeCallbacks(this.ticker);
                this.notifyCallback(-1);
                break;
            case -1:
                this.handler.removeCallbacks(this.ticker);
                this.notifyCallback(-1);
                break;
            case 1:
                // Resets the shared ticker to 10 before posting it, so each new test counts down
                // from 10 again.
                this.ticker.start(this.downloadTest, this.view, this.handler);
                this.handler.post(this.ticker);
                break;
            case 2:
                this.handler.removeCallbacks(this.ticker);
                this.notifyCallback(1);
                break;
            default:
                BDLog.w("SpeedScanPresenter", "onResult logicalState is wrong!!!");
        }

    }

    public void setVisible(int visibleState) {
        if (visibleState == View.VISIBLE || visibleState == View.INVISIBLE || visibleState == View.GONE) {
            if (visibleState == View.VISIBLE) {
                // Without a connection no download starts and this view's visibility stays as it
                // was; the result view is shown through the callback instead.
                if (!NetStatus.checkIsConnected(this.view.getContext())) {
                    this.notifyCallback(-2);
                    return;
                }

                this.downloadTest.start(this);
                this.view.init();
            } else {
                this.downloadTest.stop();
            }

            this.view.setVisibility(visibleState);
        } else {
            BDLog.w("SpeedScanPresenter", "setVisible value is wrong!!! Pls checkout the value");
        }

    }

    /**
     * The same ticker is reused across tests. Each run with remaining above 0 shows the MB
     * downloaded since the previous run with the current count, decrements and reposts after 1 s.
     * So the runs show 10 down to 1, and the next run, at 0, stops the download test.
     */
    private static class ScanTicker implements Runnable {

        private int remaining = 10;
        private HttpDownLoadTest downloadTest;
        private SpeedScanContract.View view;
        private Handler handler;

        @Override
        public void run() {
            if (this.remaining == 0) {
                this.downloadTest.stop();
            } else {
                double momentDownloadBit = this.downloadTest.getMomentDownloadBit();
                String speedValue;
                // An infinite rate is shown as "0.00" instead of being formatted.
                if (Double.isInfinite(momentDownloadBit)) {
                    speedValue = "0.00";
                } else {
                    speedValue = String.format("%.2f", momentDownloadBit).toString();
                }

                BDLog.i("SpeedScanPresenter", "momentDownloadBit : " + momentDownloadBit);
                BDLog.i("SpeedScanPresenter", "speedValueStr : %s time : %s", speedValue, this.remaining);
                this.view.updateValueText(speedValue, this.remaining--);
                if (this.remaining >= 0) {
                    this.handler.postDelayed(this, 1000L);
                }

            }
        }

        void start(HttpDownLoadTest downloadTest, SpeedScanContract.View scanView, Handler scanHandler) {
            this.downloadTest = downloadTest;
            this.view = scanView;
            this.remaining = 10;
            this.handler = scanHandler;
        }
    }

    public interface Callback {

        int NOT_CONNECT_NETWORK = -2;
        int ERROR_REQUEST_FAILURE = -1;
        int FINNISH = 1;

        void onScanResult(int logicalState);
    }
}
