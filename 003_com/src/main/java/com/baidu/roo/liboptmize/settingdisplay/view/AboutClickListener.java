/*
 * Opens the about screen when the settings view's about row is clicked. The activity is started
 * from the view's own context, between the trace enter and exit hooks that wrap each click.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.roo.liboptmize.settingdisplay.AboutActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class AboutClickListener implements View.OnClickListener {
    final SettingToCActivityView settingView;

    AboutClickListener(SettingToCActivityView settingToCActivityView) {
        settingView = settingToCActivityView;
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket everything the click does, so the activity start falls
        // inside the traced span.
        XrayTraceInstrument.enterViewOnClick(this, view);
        AboutActivity.startActivity(settingView.getContext());
        XrayTraceInstrument.exitViewOnClick();
    }
}
