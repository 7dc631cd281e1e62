/*
 * Receives the answer from the dialog that confirms turning DNS protection off. Only confirmation
 * acts: it stops DNS fixing, flips the view's flag, icon and stored value, and reports the change.
 */
package com.baidu.roo.liboptmize.settingdisplay.view;

import com.baidu.fixdns.DnsFixCallMainToRemote;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.popupwindow.AlertDialogFragment;

class DnsOffDialogListener implements AlertDialogFragment.OnDialogClickListener {
    final SettingToBActivityView settingView;

    DnsOffDialogListener(SettingToBActivityView settingToBActivityView) {
        settingView = settingToBActivityView;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSure() {
        DnsFixCallMainToRemote.stopFixDns(settingView.getContext());
        settingView.toggleDnsFix();
        ReportHelp.INSTANCE.reportSetDnsOff();
    }
}
