/*
 * Writes a size into the main score as a separate number and unit using CleanScanView's own
 * formatter. For example, 3221225472 bytes shows "3.0" and "GB".
 */
package com.baidu.clean.view;

class MainTrashSizeUpdater implements Runnable {
    final long size;
    final CleanScanView view;

    MainTrashSizeUpdater(CleanScanView view2, long j) {
        this.view = view2;
        this.size = j;
    }

    @Override
    public void run() {
        String sizeUnit = this.view.getSizeUnit((double) this.size);
        String formatSizeValue = this.view.formatSizeValue((double) this.size);
        this.view.mainScore.setText(formatSizeValue);
        this.view.mainScoreUnit.setText(sizeUnit);
    }
}
