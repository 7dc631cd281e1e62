/*
 * Single-instance holder of a shared thread pool that runs submitted tasks and returns their
 * Future for cancellation.
 */
package com.baidu.common.thread;

import com.baidu.common.log.BDLog;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ThreadManager {
    instance;

    private static final String TAG = "ThreadManager";

    private final ThreadPoolExecutor executorService;


    ThreadManager(){
        // No core threads, at most 25, with idle ones dropped after 30 s; the SynchronousQueue
        // holds nothing, so each task needs a free or new thread and is rejected when all are
        // busy.
        executorService = new ThreadPoolExecutor(0,25, 30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("roo_pool")
        );
    }

    public Future<?> start(Runnable r){
        Future<?> f = null;
        try {
            f = executorService.submit(r);
        }catch (RejectedExecutionException e){
            // On rejection the cap is doubled, e.g. 25 to 50, and the task is submitted once more.
            executorService.setMaximumPoolSize(executorService.getMaximumPoolSize()*2);
            f = executorService.submit(r);
        }catch (Exception e){
            BDLog.w(TAG , e.toString());
        }

        return f;
    }

    public boolean stop(Future<?> f){
        return f.cancel(true);
    }
}
