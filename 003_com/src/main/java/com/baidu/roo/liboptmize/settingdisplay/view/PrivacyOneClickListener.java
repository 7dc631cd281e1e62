/*
 * Opens the privacy screen for the first of the two alternative privacy rows in the extended
 * settings view. SettingToBActivityView shows this row when DNS and ARP fixing are not both
 * supported.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.roo.liboptmize.settingdisplay.PrivacyActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class PrivacyOneClickListener implements View.OnClickListener {
     final SettingToBActivityView settingView;

    PrivacyOneClickListener(SettingToBActivityView settingToBActivityView) {
        settingView = settingToBActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        PrivacyActivity.startActivity(settingView.getContext());
        XrayTraceInstrument.exitViewOnClick();
    }
}
