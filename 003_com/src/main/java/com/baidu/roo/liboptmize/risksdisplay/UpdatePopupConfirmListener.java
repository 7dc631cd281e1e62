/*
 * Handles the update dialog's confirm button: reports the accepted click and the start of the
 * update, passes the stored text to installApk, and then clears the activity's updateDialog
 * reference.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import android.content.DialogInterface;

import com.baidu.report.ReportHelp;

class UpdatePopupConfirmListener implements DialogInterface.OnClickListener {
    final EvaluateActivity activity;
    final String text;

    UpdatePopupConfirmListener(EvaluateActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReportHelp.INSTANCE.reportUpdatePopupClick(true);
        ReportHelp.INSTANCE.reportStartUpdate();
        activity.installApk(activity, text);
        this.activity.updateDialog = null;
    }
}
