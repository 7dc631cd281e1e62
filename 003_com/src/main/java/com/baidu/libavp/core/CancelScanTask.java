/*
 * Runnable that asks the scan engine held by an Avp to cancel the scan with the given task id.
 */
package com.baidu.libavp.core;

class CancelScanTask implements Runnable {

    final Avp avp;
    final String taskId;

    CancelScanTask(Avp avp, String taskId) {
        this.avp = avp;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        if (avp.avpScanEngine != null)
            avp.avpScanEngine.cancel(taskId);
    }
}
