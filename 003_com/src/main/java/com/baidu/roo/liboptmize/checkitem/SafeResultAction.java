/*
 * Shows a CheckView's finished result on the UI thread, picking the status icon from the DNS flags
 * before falling back to the safe icon.
 */
package com.baidu.roo.liboptmize.checkitem;

import android.view.View;

import com.baidu.roo.liboptmize.R;

/**
 * 安全动作
 *
 */
class SafeResultAction implements Runnable {
    final CheckView view;
    SafeResultAction(CheckView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.stopScanAnimation();
        view.statusIcon.setVisibility(View.VISIBLE);
        // riskFound matters only for the DNS item, and only while showFixDns is false; every other
        // item gets the safe icon.
        if (view.getId() == R.id.dns_check && view.showFixDns) {
            // 网络传输防护一键修复后，即使有风险，但是按正常显示
            view.statusIcon.setImageResource(R.mipmap.icon_safety);
        } else if (view.getId() == R.id.dns_check && view.riskFound) {
            view.statusIcon.setImageResource(R.mipmap.risk);
        } else {
            view.statusIcon.setImageResource(R.mipmap.safe);
        }
        view.spinnerView.setImageResource(R.mipmap.xuanzhuan_s_2);
    }
}
