/*
 * Handles the uninstall button inside a risk row. Unlike a tap on the row itself, it starts
 * uninstalling the row's app without changing the focused position. The row is removed only once
 * removeRiskView is called.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.View;

import com.baidu.libavp.AvpScanResult;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class UninstallClickListener implements View.OnClickListener{

    final VirusResultView resultView;
    final AvpScanResult result;

    UninstallClickListener(VirusResultView view, AvpScanResult r) {
        resultView = view;
        result = r;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this,v);
        resultView.uninstallApp(result.getPkgName(),result.getLabel());
        XrayTraceInstrument.exitViewOnClick();
    }
}
