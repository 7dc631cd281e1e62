/*
 * Toggles the auto-clean setting held by the settings view on each click. It flips the shared
 * flag, redraws the switch icon, saves the value under "auto_clean" and reports it.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import android.view.View;

import com.baidu.common.file.SPUtil;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class AutoCleanClickListener implements View.OnClickListener {
    final SettingToCActivityView settingView;

    AutoCleanClickListener(SettingToCActivityView settingToCActivityView) {
        settingView = settingToCActivityView;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // The flag is flipped first so that the icon, the stored value and the report all see the
        // new state. For example, true becomes false, and the off icon is drawn.
        settingView.autoClean = !settingView.autoClean;
        settingView.setAutoClean(settingView.autoClean);
        SPUtil.put(settingView.getContext(), "auto_clean", settingView.autoClean);
        ReportHelp.INSTANCE.reportAutoCleanSetting(settingView.autoClean);
        XrayTraceInstrument.exitViewOnClick();
    }
}
