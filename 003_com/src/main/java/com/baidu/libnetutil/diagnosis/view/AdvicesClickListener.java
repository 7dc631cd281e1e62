/*
 * Handles the optimize-advice button. It joins the advice strings held by DiagnosisView with no
 * separator and shows them in the advice panel. It then moves focus to the finish button and makes
 * the optimize button unfocusable until closeAdvicesWindow restores it.
 */
package com.baidu.libnetutil.diagnosis.view;

import android.view.View;

import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class AdvicesClickListener implements View.OnClickListener {

    final DiagnosisView view;

    AdvicesClickListener(DiagnosisView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);

        //optimizeAdviceButton
        if (view.advices == null || view.advices.isEmpty()) {
            // The exit call must pair with the enter call on every path, including this early
            // return when there is no advice.
            XrayTraceInstrument.exitViewOnClick();
            return;
        }

        StringBuilder advicesStr = new StringBuilder();
        for (String advice : view.advices) {
            advicesStr.append(advice);
        }

        view.advicesText.setText(advicesStr.toString());

        view.advicesLayout.setVisibility(View.VISIBLE);

        view.finishButton.requestFocus();
        view.optimizeAdviceButton.setFocusable(false);

        ReportHelp.INSTANCE.reportClickSuggest();
        XrayTraceInstrument.exitViewOnClick();
    }
}
