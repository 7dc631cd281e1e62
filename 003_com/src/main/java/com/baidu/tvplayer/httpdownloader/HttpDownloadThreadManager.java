/*
 * Singleton that runs submitted tasks on one background thread, one at a time in submission order.
 * stop cancels a task through its Future with interruption and returns false if the task already
 * finished or was cancelled.
 */
package com.baidu.tvplayer.httpdownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public enum HttpDownloadThreadManager {
    instance;

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public Future<?> start(Runnable runnable) {
        return executorService.submit(runnable);
    }

    public boolean stop(Future<?> future) {
        return future.cancel(true);
    }
}
