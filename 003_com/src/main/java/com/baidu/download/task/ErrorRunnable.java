/*
 * Carries a message from DownloadWorker.setPath and applies it through handleError on the worker's
 * loop thread.
 */
package com.baidu.download.task;

class ErrorRunnable implements Runnable {

    final DownloadWorker task;
    final String message;

    ErrorRunnable(DownloadWorker task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        task.handleError(message);
    }
}
