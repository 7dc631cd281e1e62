/*
 * Posted by setSystemTrashSize; on the UI thread it writes the size, formatted by BytesFormatter,
 * into the system-trash text view.
 */
package com.baidu.clean.view;

import com.baidu.common.formatter.BytesFormatter;

class SystemTrashSizeUpdater implements Runnable {
    final long size;
    final CleanScanView view;

    SystemTrashSizeUpdater(CleanScanView view2, long j) {
        this.view = view2;
        this.size = j;
    }

    @Override
    public void run() {
        this.view.systemTrashSize.setText(BytesFormatter.formatByteSize(this.size));
    }
}
