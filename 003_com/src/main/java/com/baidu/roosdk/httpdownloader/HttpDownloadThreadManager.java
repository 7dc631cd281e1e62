/*
 * Runs submitted download tasks one at a time on one shared background thread; stop cancels a
 * task's Future and interrupts it if it is already running.
 */
package com.baidu.roosdk.httpdownloader;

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
