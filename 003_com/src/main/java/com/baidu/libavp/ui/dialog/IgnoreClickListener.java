/*
 * Handles the ignore button of the risk dialog: it reports the dialog's appName with outcome code
 * 1 and then closes the dialog, leaving the app installed.
 */
package com.baidu.libavp.ui.dialog;

import android.view.View;

import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
class IgnoreClickListener implements View.OnClickListener {
    //获取到DialogActivity对象
    final DialogActivity activity;

    IgnoreClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        //上报给业务方
        ReportHelp.INSTANCE.reportRiskAppPopup(activity.appName, 1);

        //关闭提示框
        activity.finish();
        XrayTraceInstrument.exitViewOnClick();
    }
}
