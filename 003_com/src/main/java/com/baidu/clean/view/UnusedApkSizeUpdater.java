/*
 * Posted by setUnUsedApkTrashSize; on the UI thread it writes the size, formatted by
 * BytesFormatter, into the unUsedApkSize text view.
 */
package com.baidu.clean.view;

import com.baidu.common.formatter.BytesFormatter;

class UnusedApkSizeUpdater implements Runnable {
    final long size;
    final CleanScanView view;

    UnusedApkSizeUpdater(CleanScanView view2, long j) {
        this.view = view2;
        this.size = j;
    }

    @Override
    public void run() {
        this.view.unUsedApkSize.setText(BytesFormatter.formatByteSize(this.size));
    }
}
