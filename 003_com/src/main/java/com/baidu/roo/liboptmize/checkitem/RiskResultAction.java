/*
 * Shows a CheckView's risk result on the UI thread: it stops the scan animation, reveals the
 * status icon and sets the finished spinner image.
 */
package com.baidu.roo.liboptmize.checkitem;

import android.view.View;

import com.baidu.roo.liboptmize.R;

/**
 * 存在风险的动作
 *
 */
class RiskResultAction implements Runnable {
    final CheckView view;
    RiskResultAction(CheckView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.stopScanAnimation();
        view.statusIcon.setVisibility(View.VISIBLE);
        // Even on this risk path, the DNS item shows the safety icon once showFixDns is set.
        if (view.getId() == R.id.dns_check && view.showFixDns) {  // 立即修复，网络传输防护项显示正常的图片
            view.statusIcon.setImageResource(R.mipmap.icon_safety);
        } else {
            view.statusIcon.setImageResource(R.mipmap.risk);
        }
        view.spinnerView.setImageResource(R.mipmap.xuanzhuan_s_2);
    }
}
