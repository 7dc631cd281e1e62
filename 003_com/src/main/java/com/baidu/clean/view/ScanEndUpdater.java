/*
 * Posted by onScanEnd. It stops all six animations, marks the five category icons with the cleared
 * image, shows the clean button, and replaces the scanned path with a final status line.
 */
package com.baidu.clean.view;

import com.baidu.ned.R;

class ScanEndUpdater implements Runnable {
    final CleanScanView view;

    ScanEndUpdater(CleanScanView view2) {
        this.view = view2;
    }

    @Override
    public void run() {
        // The animations are cleared before the images change, and the main scan icon keeps its
        // current image.
        this.view.cleanScanIcon.clearAnimation();
        this.view.systemTrashIcon.clearAnimation();
        this.view.uninstallTrashIcon.clearAnimation();
        this.view.unUsedApkIcon.clearAnimation();
        this.view.otherTrashIcon.clearAnimation();
        this.view.processTrashIcon.clearAnimation();
        this.view.systemTrashIcon.setImageResource(R.mipmap.cleanup_icon_clear);
        this.view.uninstallTrashIcon.setImageResource(R.mipmap.cleanup_icon_clear);
        this.view.unUsedApkIcon.setImageResource(R.mipmap.cleanup_icon_clear);
        this.view.otherTrashIcon.setImageResource(R.mipmap.cleanup_icon_clear);
        this.view.processTrashIcon.setImageResource(R.mipmap.cleanup_icon_clear);
        this.view.cleanButton.setVisibility(0);
        this.view.scanPath.setText("垃圾和内存可清理");
    }
}
