package com.baidu.roosdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /**
     * Posts the runnable to the main thread's queue.
     */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
