/*
 * Keeps one process-wide Context set by init; getContext returns null until init has run.
 */
package com.baidu.common;

import android.content.Context;

public final class AppCtxHolder {

    private static Object context;

    private AppCtxHolder() {
    }

    public static Context getContext() {
        return (Context) context;
    }

    public static void init(Context context) {
        AppCtxHolder.context = context;
    }
}
