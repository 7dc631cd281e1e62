/*
 * Opens the services screen from the settings view's context when the base view's optional
 * services row is clicked. The call is wrapped in the trace enter and exit hooks.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.roo.liboptmize.settingdisplay.ServicesActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class ServicesClickListener implements View.OnClickListener {
    final SettingToCActivityView settingView;

    ServicesClickListener(SettingToCActivityView settingToCActivityView) {
        settingView = settingToCActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        ServicesActivity.startActivity(settingView.getContext());
        XrayTraceInstrument.exitViewOnClick();
    }
}
