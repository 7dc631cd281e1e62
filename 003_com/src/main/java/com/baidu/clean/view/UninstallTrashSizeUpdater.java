/*
 * Posted by setUnInstallTrashSize; on the UI thread it writes the size, formatted by
 * BytesFormatter, into the uninstall-trash text view.
 */
package com.baidu.clean.view;

import com.baidu.common.formatter.BytesFormatter;

class UninstallTrashSizeUpdater implements Runnable {
    final long size;
    final CleanScanView view;

    UninstallTrashSizeUpdater(CleanScanView view2, long j) {
        this.view = view2;
        this.size = j;
    }

    @Override
    public void run() {
        this.view.uninstallTrashSize.setText(BytesFormatter.formatByteSize(this.size));
    }
}
