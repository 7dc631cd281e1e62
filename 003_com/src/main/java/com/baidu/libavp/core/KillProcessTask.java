/*
 * Runnable that ends the current process at once by killing its own pid, without checking for
 * running scans.
 */
package com.baidu.libavp.core;

import android.os.Process;

class KillProcessTask implements Runnable {
    final AvpProcessService service;

    KillProcessTask(AvpProcessService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process.killProcess(Process.myPid());
    }
}
