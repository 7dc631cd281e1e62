/*
 * Measures elapsed time between a mark() call and a later timeConsuming() call, logging both
 * values.
 */
package com.baidu.rootv.utils;

import android.util.Log;

public final class PerformanceUtil {
    private PerformanceUtil() {
    }

    /**
     * Shared by all callers; it stays zero until mark() first runs.
     */
    private static long startNanos;

    public static void mark() {
        startNanos = System.nanoTime();
        Log.i("PerformanceUtil", "mark startActivity time is : " + startNanos);
    }

    public static long timeConsuming() {
        long duration = System.nanoTime() - startNanos;
        Log.i("PerformanceUtil", "timeConsuming : ns" + duration);
        return duration;
    }
}
