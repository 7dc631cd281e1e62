package com.baidu.libavp.core;

class CancelScanTask implements Runnable {

    final Avp avp;

    CancelScanTask(Avp avp) {
        this.avp = avp;
    }

    @Override
    public void run() {
        // Does nothing until the engine has been created.
        if (avp.avpScanEngine != null)
            avp.avpScanEngine.cancel(avp.taskId);
    }
}
