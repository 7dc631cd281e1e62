package com.baidu.security.net;

import com.baidu.common.thread.ThreadManager;

/**
 * Runs engine work that must not hold up a scan (network refreshes, uploads) on the shared
 * thread pool.
 */
public final class BackgroundExecutor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on a pool thread.
     */
    public void execute(Runnable runnable) {
        ThreadManager.instance.start(runnable);
    }
}
