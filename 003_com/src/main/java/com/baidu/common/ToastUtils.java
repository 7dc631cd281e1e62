package com.baidu.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast with the application context from any thread; the toast is posted to the main
 * thread. Nothing is shown before AppCtxHolder has a context.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected ToastUtils() {
    }

    public static void show(final CharSequence text, final int duration) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (AppCtxHolder.getContext() != null) {
                    Toast.makeText(AppCtxHolder.getContext(), text, duration).show();
                }
            }
        });
    }
}
