/*
 * Posted by showScanErrorToast; it shows a fixed error message as a long (1) toast, using the
 * view's context.
 */
package com.baidu.clean.view;

import android.widget.Toast;

class ScanErrorToast implements Runnable {
    final CleanScanView view;

    ScanErrorToast(CleanScanView view2) {
        this.view = view2;
    }

    @Override
    public void run() {
        Toast.makeText(this.view.getContext(), "插件初始化失败", 1).show();
    }
}
