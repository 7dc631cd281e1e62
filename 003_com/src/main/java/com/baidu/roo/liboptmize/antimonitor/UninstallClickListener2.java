/*
 * Click handler that asks PackageManagerUtils to uninstall the package named at construction, with
 * the activity as context; it neither dismisses a dialog nor moves on to the next risk dialog.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.view.View;

import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class UninstallClickListener2  implements View.OnClickListener {

    final AntiMonitorActivity activity;
    final String packageName;

    UninstallClickListener2(AntiMonitorActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        // The Xray enter and exit calls bracket the work so that the whole click is traced as one
        // event.
        XrayTraceInstrument.enterViewOnClick(this, v);
        PackageManagerUtils.uninstallApk(activity, packageName);
        XrayTraceInstrument.exitViewOnClick();
    }
}
