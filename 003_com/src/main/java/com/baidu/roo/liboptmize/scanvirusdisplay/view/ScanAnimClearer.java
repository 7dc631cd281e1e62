/*
 * Stops the scan rotation: when run, it removes any animation attached to the view's rotateIcon
 * and does nothing if none is attached.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

class ScanAnimClearer implements Runnable {
    final VirusScaningView view;

    ScanAnimClearer(VirusScaningView virusScaningView) {
        this.view = virusScaningView;
    }

    @Override  // java.lang.Runnable
    public void run() {
        if (this.view.rotateIcon.getAnimation() != null) {
            this.view.rotateIcon.clearAnimation();
        }
    }
}
