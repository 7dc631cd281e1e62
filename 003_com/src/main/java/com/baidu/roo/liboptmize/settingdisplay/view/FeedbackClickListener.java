/*
 * Opens the feedback screen from the settings view's context when its row is clicked. It then
 * sends a feedback-click report event, all inside the trace enter and exit hooks.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.settingdisplay.FeedbackActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class FeedbackClickListener implements View.OnClickListener {
    final SettingToCActivityView settingView;

    FeedbackClickListener(SettingToCActivityView settingToCActivityView) {
        settingView = settingToCActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // 埋点
        FeedbackActivity.startActivity(settingView.getContext());
        // The report is sent after the start request, so it records the click whether or not the
        // screen is shown yet.
        ReportHelp.INSTANCE.reportClickFeedback();
        XrayTraceInstrument.exitViewOnClick();
    }
}
