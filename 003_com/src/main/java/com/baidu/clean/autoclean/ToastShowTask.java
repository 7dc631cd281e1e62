/*
 * Main-thread task posted by AutoCleanService once both sides are done. It shows the toast with
 * the captured size strings and title, then schedules the service stop.
 */
package com.baidu.clean.autoclean;

import com.baidu.common.log.BDLog;

class ToastShowTask implements Runnable {
    final AutoCleanService service;
    final String memSizeText;
    final String trashSizeText;
    final String titleText;

    ToastShowTask(AutoCleanService service, String mem, String trash, String title) {
        this.service = service;
        memSizeText = mem;
        trashSizeText = trash;
        titleText = title;
    }

    @Override
    public void run() {
        BDLog.i(AutoCleanService.TAG, "cleanView.show " + memSizeText + " " + trashSizeText);
        service.view.show(memSizeText, trashSizeText, titleText);
        // Called here, on the main thread, so the Handler created in scheduleStop uses the main
        // looper.
        service.scheduleStop();
    }
}
