/*
 * Keeps a process-wide listener registry and one background task that runs the detector chosen at
 * class load. install registers a listener and starts the task only if none is running. unInstall
 * removes the given listener and cancels the task outright, so remaining listeners get no
 * callbacks until install is called again.
 */
package com.baidu.common.sys.idel;

import com.baidu.common.thread.ThreadManager;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class IdleManager {
    static IdleDetector detector = DetectorFactory.create();
    private final static ArrayList<IIdleListener> listeners = new ArrayList<>();
    private static Future detectorTask;

    static void notifyIdle() {
        ArrayList<IIdleListener> snapshot;
        synchronized (listeners) {
            // Copying under the lock lets listeners install or uninstall from onIdle without a
            // concurrent modification during the loop.
            snapshot = new ArrayList<>(listeners);
        }
        for (IIdleListener listener :
                snapshot) {
            listener.onIdle();
        }
    }

    public static void install(IIdleListener listener) {
        addListener(listener);

        //不需要再次start
        if(detectorTask != null) return;

        // ThreadManager.start returns null if submission fails with a non-rejection error, leaving
        // a later install free to retry.
        detectorTask = ThreadManager.instance.start(new IdleTask());
    }

    public static void unInstall(IIdleListener listener){
        removeListener(listener);
        if(detectorTask != null){
            // cancel(true) interrupts the pool thread, which the detector loops treat as their
            // stop signal.
            detectorTask.cancel(true);
            detectorTask = null;
        }
    }

    private static void addListener(IIdleListener listener){
        synchronized (listeners) {
            if(listeners.contains(listener)) return;
            listeners.add(listener);
        }
    }

    private static void removeListener(IIdleListener listener){
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
