/*
 * Click handler for the result view's diagnosis button: it opens the network diagnosis screen
 * using the result view's context, then reports two click events, with the whole handler wrapped
 * in trace enter and exit calls.
 */
package com.baidu.libnetutil.speed.view;

import android.view.View;

import com.baidu.libnetutil.diagnosis.NetDiagnosisActivity;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class DiagnosisStartClickListener implements View.OnClickListener {
    final SpeedResultView resultView;

    DiagnosisStartClickListener(SpeedResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // The listener keeps a plain, non-weak reference to the result view, because it needs that
        // view's context to start the screen.
        NetDiagnosisActivity.startActivity(resultView.getContext());
        ReportHelp.INSTANCE.reportClickResultSpeed(1);
        ReportHelp.INSTANCE.reportStartDiaNet(1);

        XrayTraceInstrument.exitViewOnClick();
    }
}
