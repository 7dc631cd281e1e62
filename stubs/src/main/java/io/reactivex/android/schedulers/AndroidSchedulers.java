/*
 * Stand-in for RxAndroid (served only as an AAR): the scheduler that runs work on the main thread.
 */
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Schedulers for Android threads. */
public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new java.util.concurrent.Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private AndroidSchedulers() {
    }

    /** Runs work on the main Looper. */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
