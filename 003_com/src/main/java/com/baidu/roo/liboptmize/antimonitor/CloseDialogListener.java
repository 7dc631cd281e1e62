/*
 * Click handler for closing the uninstall dialog: it dismisses the activity's current uninstall
 * dialog, advances the activity's riskIndex by one, and then asks the activity to show the next
 * risk dialog.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.view.View;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class CloseDialogListener implements View.OnClickListener {

    final AntiMonitorActivity activity;

    CloseDialogListener(AntiMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        activity.uninstallDialog.dismiss();
        activity.riskIndex ++;
        activity.showNextRiskDialog();
        XrayTraceInstrument.exitViewOnClick();
    }
}
