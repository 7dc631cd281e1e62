/*
 * Click handler that dismisses the particular dialog it was built with and then asks the activity
 * for the next risk dialog; unlike the close handler, it leaves the activity's riskIndex
 * unchanged.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.app.AlertDialog;
import android.view.View;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class DismissDialogListener implements View.OnClickListener {

    final AntiMonitorActivity activity;
    final AlertDialog dialog;

    DismissDialogListener(AntiMonitorActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        dialog.dismiss();
        activity.showNextRiskDialog();
        XrayTraceInstrument.exitViewOnClick();
    }
}
