/*
 * Posted by setProcessSize; on the UI thread it writes the process size, formatted by
 * BytesFormatter, into its text view.
 */
package com.baidu.clean.view;

import com.baidu.common.formatter.BytesFormatter;

class ProcessSizeUpdater implements Runnable {
    final long size;
    final CleanScanView view;

    ProcessSizeUpdater(CleanScanView view2, long j) {
        this.view = view2;
        this.size = j;
    }

    @Override
    public void run() {
        this.view.processTrashSize.setText(BytesFormatter.formatByteSize(this.size));
    }
}
