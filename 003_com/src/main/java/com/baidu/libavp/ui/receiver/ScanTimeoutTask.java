/*
 * Watches one receiver's scan from a ThreadManager thread, polling scanFinished every 2 seconds.
 * If the flag is still false after 90 polls, about 3 minutes, it feeds the shared callback an
 * empty result list and an end event itself, which sets the flag, and leaves the loop.
 */
package com.baidu.libavp.ui.receiver;

import com.baidu.common.log.BDLog;

import java.util.LinkedList;

class ScanTimeoutTask implements Runnable {
    final InstallBCReceiver receiver;

    ScanTimeoutTask(InstallBCReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        int i = 0;
        while (!receiver.scanFinished) {
            i++;
            try {
                Thread.sleep(2000);
                if (i == 3 * 30) {
                    BDLog.e("InstallBCReceiver", "avp timeout !!!");
                    InstallBCReceiver.callback.onAvpFinish(new LinkedList<>());
                    InstallBCReceiver.callback.onAvpEnd(3 * 3600 * 1000);
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BDLog.i("InstallBCReceiver", "avp job finish");
    }
}
