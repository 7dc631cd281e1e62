/*
 * Click handler for the result view's restart button: it passes the click to the callback that the
 * result view holds weakly, and it reports a click event only when that callback can still be
 * reached.
 */
package com.baidu.libnetutil.speed.view;

import android.view.View;

import com.baidu.libnetutil.speed.SpeedResultContract;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class ResultRestartClickListener implements View.OnClickListener {
    final SpeedResultView resultView;

    ResultRestartClickListener(SpeedResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // Both checks are needed: callbackRef stays null until setCallback runs, and the weak
        // reference may already be cleared, in which case the click only traces.
        if (resultView.callbackRef != null) {
            SpeedResultContract.View.Callback callback = resultView.callbackRef.get();
            if (callback != null) {
                callback.click();
                ReportHelp.INSTANCE.reportClickResultSpeed(0);
            }
        }

        XrayTraceInstrument.exitViewOnClick();
    }
}
