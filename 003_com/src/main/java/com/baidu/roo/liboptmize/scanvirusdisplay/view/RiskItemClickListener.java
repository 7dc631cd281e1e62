/*
 * Handles a tap on a risk row. It remembers that row's position so the prev and next buttons
 * continue from it, then starts uninstalling the row's app.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.View;

import com.baidu.libavp.AvpScanResult;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class RiskItemClickListener implements View.OnClickListener{

    final VirusResultView resultView;
    final AvpScanResult result;

    RiskItemClickListener(VirusResultView view, AvpScanResult r) {
        resultView = view;
        result = r;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this,v);
        // Looked up at click time because removing rows shifts positions.
        resultView.currentIndex = resultView.riskList.indexOfChild(v);
        resultView.uninstallApp(result.getPkgName(),result.getLabel());
        XrayTraceInstrument.exitViewOnClick();
    }
}
