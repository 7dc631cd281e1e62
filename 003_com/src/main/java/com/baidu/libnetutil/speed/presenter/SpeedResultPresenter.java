/*
 * Fills the result view from a single double that is either a negative scan error code or the
 * average download speed in MB/s. The constructor wires the activity's click callback into the
 * view. setVisible updates the view's text only when it makes the view visible.
 */
package com.baidu.libnetutil.speed.presenter;

import android.view.View;

import com.baidu.common.log.BDLog;
import com.baidu.libnetutil.speed.SpeedResultContract;
import com.baidu.report.ReportHelp;

public class SpeedResultPresenter implements SpeedResultContract.Presenter {

    private SpeedResultContract.View view;

    public SpeedResultPresenter(SpeedResultContract.View resultView, SpeedResultContract.View.Callback resultViewCallback) {
        this.view = resultView;
        this.view.setCallback(resultViewCallback);
        this.view.setPresenter(this);
    }

    private void updateSpeed(double averageBit) {
        // Negative values are error codes compared with the Callback constants within 0.00001: -1
        // gives a no-internet message, -2 a disconnected message, and any other negative an empty
        // one.
        if (averageBit < 0) {
            String errorMessage;
            if (Math.abs(averageBit - SpeedScanPresenter.Callback.ERROR_REQUEST_FAILURE) < 0.00001) {
                errorMessage = "当前网络无法连接到互联网";
            } else if (Math.abs(averageBit - SpeedScanPresenter.Callback.NOT_CONNECT_NETWORK) < 0.00001) {
                errorMessage = "网络连接已断开";
            } else {
                errorMessage = "";
            }
            view.setNetDisconnectedText(errorMessage);
        } else {
            // Speeds from 0 to 0.01 are raised to 0.01, so 0.004 shows as "0.01" rather than
            // "0.00".
            if (averageBit <= 0.01 && averageBit >= 0) {
                averageBit = 0.01;
            }
            String speedValue = String.format("%.2f", averageBit);
            String speedText = getQualityLabel(averageBit);
            view.updateSpeedValue(speedValue, speedText);
            ReportHelp.INSTANCE.reportResultTestSpeed(averageBit, speedText);
        }
    }

    public int getVisibleState() {
        return view.getVisibility();
    }

    public void setVisible(int visibleState, double avaregeBit) {
        if (visibleState == View.VISIBLE || visibleState == View.INVISIBLE || visibleState == View.GONE) {
            if (visibleState == View.VISIBLE) {
                updateSpeed(avaregeBit);
            }
            view.setVisibility(visibleState);
        } else {
            BDLog.w("SpeedResultPresenter", "setVisible value is wrong!!! Pls checkout the value");
        }
    }

    /**
     * Picks one of four labels by MB/s with thresholds at 0.34, 0.49 and 0.78; for example, 0.5
     * falls in the third band.
     */
    private String getQualityLabel(double speedCode) {
        String speedText;
        if (speedCode < 0.34) {
            speedText = "标清";
        } else if (speedCode < 0.49) {
            speedText = "高清";
        } else if (speedCode < 0.78) {
            speedText = "超清";
        } else {
            speedText = "蓝光";
        }
        return speedText;
    }
}
