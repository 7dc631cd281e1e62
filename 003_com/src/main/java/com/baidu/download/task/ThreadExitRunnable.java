/*
 * Posted by DownloadWorker.close; runs onThreadExit on the worker's loop thread, lowering the
 * active thread count.
 */
package com.baidu.download.task;

class ThreadExitRunnable implements Runnable {

    final DownloadWorker task;
    ThreadExitRunnable(DownloadWorker task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onThreadExit();
    }
}
