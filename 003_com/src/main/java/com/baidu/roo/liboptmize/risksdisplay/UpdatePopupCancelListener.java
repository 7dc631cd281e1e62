/*
 * Handles the update dialog's cancel button: reports the declined click and clears the activity's
 * updateDialog reference.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import android.content.DialogInterface;

import com.baidu.report.ReportHelp;

class UpdatePopupCancelListener implements DialogInterface.OnClickListener {
    final EvaluateActivity activity;

    UpdatePopupCancelListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReportHelp.INSTANCE.reportUpdatePopupClick(false);
        this.activity.updateDialog = null;
    }
}
