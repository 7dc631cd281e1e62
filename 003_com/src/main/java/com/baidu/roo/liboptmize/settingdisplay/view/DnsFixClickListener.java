/*
 * Handles a click on the DNS protection row. When protection is on, it asks for confirmation
 * through a dialog instead of turning it off at once. When protection is off, it turns it straight
 * back on.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class DnsFixClickListener implements View.OnClickListener {
    final SettingToBActivityView settingView;

    DnsFixClickListener(SettingToBActivityView settingToBActivityView) {
        settingView = settingToBActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // 是否自动开启Dns防护
        if (settingView.autoFixDns) {
            settingView.showShutDownDnsDialog();
        } else {
            settingView.toggleDnsFix();
        }
        XrayTraceInstrument.exitViewOnClick();
    }
}
