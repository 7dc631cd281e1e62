/*
 * Runs tasks on one shared cached thread pool and stops a task through the Future that start
 * returned.
 */
package com.baidu.roosdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public enum ThreadManager {
    instance;

    private final ExecutorService executorService = Executors.newCachedThreadPool(
            new NamedThreadFactory("roo_tv_sdk"));

    public Future<?> start(Runnable task) {
        return executorService.submit(task);
    }

    public boolean stop(Future<?> threadFuture) {
        // Passing true interrupts the task if it is already running.
        return threadFuture.cancel(true);
    }
}
