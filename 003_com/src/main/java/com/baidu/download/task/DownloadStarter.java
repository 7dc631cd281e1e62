/*
 * Runs a task's cancel() on this thread, then passes the task's getErrorMessage() value to
 * TaskManager.onJobFinished once cancel returns.
 */
package com.baidu.download.task;

import com.baidu.download.core.DownloadTask;

final class DownloadStarter implements Runnable {

    final DownloadTask task;
    DownloadStarter(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.cancel();
        TaskManager.onJobFinished(task.getErrorMessage());
    }

}
