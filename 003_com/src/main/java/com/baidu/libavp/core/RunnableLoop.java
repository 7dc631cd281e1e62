/*
 * Worker loop that takes scan tasks one at a time from the Avp queue, records each in the running
 * set and runs it on this thread until the thread is interrupted.
 */
package com.baidu.libavp.core;

import com.baidu.common.log.BDLog;

class RunnableLoop implements Runnable {

    final Avp avp;

    RunnableLoop(Avp avp) {
        this.avp = avp;
    }

    @Override
    public void run() {
        try {
            Avp.ScanTask2 task;
            while (true) {
                task = avp.runnables.take();
                if (task == null) {
                    return;
                }
                BDLog.i("Avp", "take runnable to run");
                // The task is added before it runs, so it counts as running for as long as it
                // executes.
                synchronized (avp.runnings) {
                    avp.runnings.add(task);
                }
                task.run();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
