/*
 * Handles the finish button. If the advice panel is visible, it closes it through
 * closeAdvicesWindow, which also makes the optimize button focusable again, and focus returns
 * there. Otherwise the click only records the tracing enter and exit pair.
 */
package com.baidu.libnetutil.diagnosis.view;

import android.view.View;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class CloseAdvicesClickListener implements View.OnClickListener {

    final DiagnosisView view;

    CloseAdvicesClickListener(DiagnosisView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        //finishButton
        if (view.advicesLayout.getVisibility() == View.VISIBLE) {
            view.closeAdvicesWindow();

            view.optimizeAdviceButton.requestFocus();
        }

        XrayTraceInstrument.exitViewOnClick();
    }
}
