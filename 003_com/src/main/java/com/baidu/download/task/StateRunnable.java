/*
 * Posted by DownloadWorker.setSpeedLimit; applies the requested thread count through adjustThreads
 * on the worker's loop thread.
 */
package com.baidu.download.task;

class StateRunnable implements Runnable {

    final DownloadWorker task;
    final int state;

    StateRunnable(DownloadWorker task, int state) {
        this.task = task;
        this.state = state;
    }

    @Override
    public void run() {
        task.adjustThreads(state);
    }
}
