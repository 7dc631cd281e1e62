/*
 * Starts uninstalling one app when its item is clicked. It reports the app's label, or the package
 * name when the label is empty or null, and then asks PackageManagerUtils to uninstall. The item
 * view is removed later, when AntiMonitorActivity.uninstall is called with that package.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.text.TextUtils;
import android.view.View;

import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * <br/>
 * 卸载某一个应用<br/>
 * <br/>
 */
@Instrumented
class UninstallClickListener implements View.OnClickListener {

    final AntiMonitorActivity activity;
    final String appPackageName;

    UninstallClickListener(AntiMonitorActivity activity, String pkgName) {
        this.activity = activity;
        this.appPackageName = pkgName;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        String label = PackageManagerUtils.getPkgLable(appPackageName);
        ReportHelp.INSTANCE.report("uninstall_privacy", TextUtils.isEmpty(label) ? appPackageName : label);
        PackageManagerUtils.uninstallApk(activity, appPackageName);
        XrayTraceInstrument.exitViewOnClick();
    }
}
