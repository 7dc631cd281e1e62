/*
 * Runs tasks on one shared, queue-less thread pool; start hands back a Future, or null if
 * submission fails, and stop cancels it by interrupting.
 */
package com.baidu.common.thread;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ThreadManager {
    instance;

    /**
     * No core threads, up to 25, idle ones exit after 30 seconds; the SynchronousQueue stores
     * nothing, so a busy pool rejects.
     */
    private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 25, 30, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new NamedThreadFactory("roo_pool"));

    public Future<?> start(Runnable runnable) {
        Future<?> result;
        try {
            Future<?> future = executorService.submit(runnable);
            result = future;
        } catch (RejectedExecutionException e) {
            // All threads are busy: double the pool limit and retry once
            executorService.setMaximumPoolSize(executorService.getMaximumPoolSize() * 2);
            // A rejection here is not caught and reaches the caller.
            result = executorService.submit(runnable);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for null before passing this to stop.
            result = null;
        }
        return result;
    }

    public boolean stop(Future<?> future) {
        return future.cancel(true);
    }


}
