/*
 * Posted by onScanPath; it shows the path after a fixed prefix, and a null path appears as the
 * text "null".
 */
package com.baidu.clean.view;

class ScanPathUpdater implements Runnable {
    final String path;
    final CleanScanView view;

    ScanPathUpdater(CleanScanView view2, String str) {
        this.view = view2;
        this.path = str;
    }

    @Override
    public void run() {
        this.view.scanPath.setText(String.valueOf(new StringBuilder("正在扫描").append(this.path).toString()));
    }
}
