/*
 * Turns the ARP protection setting on or off when its row in the settings view is clicked. If the
 * setting is currently on, the running ARP firewall is stopped first. The view then flips, stores
 * and reports the new value.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.libarpfirewall.appwapper.ArpFirewallAppHelper;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class ArpFixClickListener implements View.OnClickListener {
    final SettingToBActivityView settingView;

    ArpFixClickListener(SettingToBActivityView settingToBActivityView) {
        settingView = settingToBActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // 是否自动开启Arp防护
        if (settingView.autoStartArp) {
            ArpFirewallAppHelper.stopArpFirewall(settingView.getContext());
        }
        settingView.toggleArpFix();
        XrayTraceInstrument.exitViewOnClick();
    }
}
