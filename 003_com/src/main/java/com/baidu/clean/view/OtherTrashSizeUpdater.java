/*
 * Posted by setOtherTrashSize; on the UI thread it writes the size, formatted by BytesFormatter,
 * into the other-trash text view.
 */
package com.baidu.clean.view;

import com.baidu.common.formatter.BytesFormatter;

class OtherTrashSizeUpdater implements Runnable {
    final long size;
    final CleanScanView view;

    OtherTrashSizeUpdater(CleanScanView view2, long j) {
        this.view = view2;
        this.size = j;
    }

    @Override
    public void run() {
        this.view.otherTrashSize.setText(BytesFormatter.formatByteSize(this.size));
    }
}
