/*
 * Handles the uninstall button of the risk dialog: with a non-empty package name it asks the
 * package utility to uninstall that app, reports outcome code 0 and closes the dialog.
 */
package com.baidu.libavp.ui.dialog;

import android.text.TextUtils;
import android.view.View;

import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class UninstallClickListener implements View.OnClickListener {
    //获取到DialogActivity对象
    final DialogActivity activity;

    UninstallClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        //判断包名是否为空
        if (TextUtils.isEmpty(activity.pkgName)) {
            // The tracing exit hook must run on this early return too; without a package name the
            // dialog stays open and nothing is reported.
            XrayTraceInstrument.exitViewOnClick();
            return;
        }

        //卸载应用
        PackageManagerUtils.uninstallApk(activity, activity.pkgName);
        //上报：卸载应用业务方
        ReportHelp.INSTANCE.reportRiskAppPopup(activity.appName, 0);
        //关闭提示框
        activity.finish();
        XrayTraceInstrument.exitViewOnClick();
    }
}
