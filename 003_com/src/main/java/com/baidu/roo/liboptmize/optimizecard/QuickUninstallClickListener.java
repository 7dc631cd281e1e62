/*
 * A click handler on a ClickableCard that reports the AVP scanner's report names and then opens
 * UninstallActivity from the card's context. The scanner is looked up in TaskContainer by class
 * name and cast to AvpCheckEntry. If none is registered, the click does nothing. exitViewOnClick
 * is called on both paths, so every enterViewOnClick is matched.
 */
package com.baidu.roo.liboptmize.optimizecard;

import android.content.Intent;
import android.view.View;

import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.optimizedisplay.UninstallActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class QuickUninstallClickListener implements View.OnClickListener {

    final ClickableCard card;

    QuickUninstallClickListener(ClickableCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        AvpCheckEntry scanner
                = (AvpCheckEntry) TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
        // Returns without reporting or navigating, but still closes the trace.
        if (scanner == null) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }
        String names = scanner.getReportNames();
        ReportHelp.INSTANCE.reportClickQuickUninstall(names);
        // The intent is built and started with the card's context, not an activity that is passed
        // in.
        Intent intent = new Intent(card.getContext(), UninstallActivity.class);
        card.getContext().startActivity(intent);
        XrayTraceInstrument.exitViewOnClick();
    }
}
