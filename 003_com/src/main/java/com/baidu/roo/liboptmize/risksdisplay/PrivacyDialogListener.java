/*
 * Handles the three privacy popup choices for EvaluateActivity: declining closes the activity and
 * kills its processes, reading only logs, and agreeing saves consent and starts the app's
 * services.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.roo.liboptmize.PrivacyPopupDialog;

class PrivacyDialogListener implements PrivacyPopupDialog.DialogListener {
    final EvaluateActivity activity;

    PrivacyDialogListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    public void onDisagress() {
        BDLog.i("EvaluateActivity", "onDisagress");
        this.activity.finish();
        this.activity.killSelfProcesses();
    }

    public void onReadPrivacy() {
        BDLog.i("EvaluateActivity", "onReadPrivacy");
    }

    public void onAgree() {
        BDLog.i("EvaluateActivity", "onAgree");
        // The popup_privacy flag is saved before the services start, and isFirstPermitted is the
        // flag that RiskController.init and register check to decide which of them starts the
        // scan.
        SPUtil.put(this.activity, "popup_privacy", true);
        EvaluateActivity.isFirstPermitted = true;
        this.activity.initAppServices();
        Reporter.getInstance().reportPopupPrivacy(true);
    }
}
