package com.baidu.roo.liboptmize.checkbehavior;

import com.baidu.common.log.BDLog;

import java.util.Map;

/**
 * Executor task that starts one registered RestoreTask; the map key must be a String and the value
 * a RestoreTask, or the casts throw.
 */
class RestoreRunner implements Runnable {
    final TaskContainer container;
    final Map.Entry entry;

    RestoreRunner(TaskContainer container, Map.Entry entry) {
        this.container = container;
        this.entry = entry;
    }

    @Override
    public void run() {
        BDLog.i("dove", (String) entry.getKey() + "started");
        ((RestoreTask) entry.getValue()).start();
    }
}
