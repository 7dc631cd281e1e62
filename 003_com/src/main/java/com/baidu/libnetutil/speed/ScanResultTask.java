/*
 * Runnable posted to the main looper by onScanResult that hides the scan view and shows the result
 * view. States -2 and -1 pass the matching negative Callback constant and 1 passes the measured
 * average download speed; any other state leaves both views unchanged.
 */
package com.baidu.libnetutil.speed;

import android.view.View;

import com.baidu.libnetutil.speed.presenter.SpeedScanPresenter;

class ScanResultTask implements Runnable {

    final int state;
    final NetSpeedActivity activity;

    @Override
    public void run() {
        switch (state) {
            case -2:
                activity.scanPresenter.setVisible(View.INVISIBLE);
                activity.resultPresenter.setVisible(View.VISIBLE, SpeedScanPresenter.Callback.NOT_CONNECT_NETWORK);
                break;
            case -1:
                activity.scanPresenter.setVisible(View.INVISIBLE);
                activity.resultPresenter.setVisible(View.VISIBLE, SpeedScanPresenter.Callback.ERROR_REQUEST_FAILURE);
                break;
            case 1:
                activity.scanPresenter.setVisible(View.INVISIBLE);
                activity.resultPresenter.setVisible(View.VISIBLE, activity.scanPresenter.getAverageDownload());
                break;
        }
    }

    ScanResultTask(NetSpeedActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }
}
