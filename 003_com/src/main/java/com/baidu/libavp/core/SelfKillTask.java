/*
 * Runnable that kills the current process only when Avp.instance reports no scan running;
 * otherwise it logs and leaves the process alive.
 */
package com.baidu.libavp.core;

import android.os.Process;

import com.baidu.common.log.BDLog;

class SelfKillTask implements Runnable {
    final AvpService service;

    SelfKillTask(AvpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        BDLog.i("AvpService", "kill self");
        if (Avp.instance.isRunning()) {
            BDLog.i("AvpService", "is running, do not kill self");
            return;
        }
        Process.killProcess(Process.myPid());
    }
}
