/*
 * Writes one scanned-app item to the scanning panel on the UI thread. The first pass shows a
 * cur/total counter and a checking label; the second hides the counter and shows a deep-scan
 * label.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.View;

import com.baidu.roo.liboptmize.scanvirusdisplay.ScaningItemBean;

class ScanItemUpdater implements Runnable {

    final VirusScaningView scanView;
    final ScaningItemBean item;

    ScanItemUpdater(VirusScaningView view, ScaningItemBean i) {
        scanView = view;
        item = i;
    }

    @Override
    public void run() {
        if (item.isFirstScan()) {
            if (scanView.itemCountText.getVisibility() == View.INVISIBLE) {
                scanView.itemCountText.setVisibility(View.VISIBLE);
            }
            scanView.itemCountText.
                    setText(item.getCur() + "/" + item.getTotal());
            scanView.apkNameText.setText("正在检测" + item.getLabelName());
        } else {
            if (scanView.itemCountText.getVisibility() == View.VISIBLE) {
                scanView.itemCountText.setVisibility(View.INVISIBLE);
            }
            scanView.apkNameText.setText("部分应用疑似存在风险，正在深度扫描" + item.getLabelName());
        }
        scanView.appIconView.setImageDrawable(item.getDrawable());
    }
}
