/*
 * Runnable that DnsProtectWrapperApp posts to the main thread. When run, it reports the DNS toast
 * event and then shows the given text using the owner's application context.
 */
package com.baidu.fixdns;

import com.baidu.ToastHelper;
import com.baidu.report.ReportHelp;

class ShowToastTask implements Runnable {
    final DnsProtectWrapperApp owner;
    final String text;

    ShowToastTask(DnsProtectWrapperApp owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        ReportHelp.INSTANCE.reportSafeDnsToast();
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this.owner.context).text(this.text).duration(1), false);
    }
}
