/*
 * Opens the privacy screen from the settings view's context when the base view's optional privacy
 * row is clicked. The call is wrapped in the trace enter and exit hooks.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.roo.liboptmize.settingdisplay.PrivacyActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class PrivacyClickListener implements View.OnClickListener {
    final SettingToCActivityView settingView;

    PrivacyClickListener(SettingToCActivityView settingToCActivityView) {
        settingView = settingToCActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        PrivacyActivity.startActivity(settingView.getContext());
        XrayTraceInstrument.exitViewOnClick();
    }
}
