package com.baidu.roo.liboptmize.checkbehavior;

import com.baidu.common.log.BDLog;

import java.util.Map;

/**
 * Executor task that starts one registered ScanTask, holding its pool thread through work and
 * postStart.
 */
class ScanRunner implements Runnable {
    final TaskContainer container;
    final Map.Entry entry;

    ScanRunner(TaskContainer container, Map.Entry entry) {
        this.container = container;
        this.entry = entry;
    }

    @Override
    public void run() {
        BDLog.i("dove","true start");
        ((ScanTask) entry.getValue()).start();
    }
}
