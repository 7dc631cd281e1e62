package com.baidu.tvshield.engine.util;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.x49.EngineImpl;

/**
 * Counts the plug-in's requests in flight and keeps the framework told that the plug-in is busy
 * while any runs, so it is not unloaded in the middle of one.
 */
public final class RequestGuard {

    private static int inFlight = 0;

    private RequestGuard() {
    }

    /**
     * A request starts; the first one marks the plug-in busy.
     */
    public static void enter() {
        synchronized (RequestGuard.class) {
            if (inFlight++ > 0) {
                return;
            }
            markBusy(true);
        }
    }

    /**
     * A request has ended; the last one marks the plug-in idle.
     */
    public static void exit() {
        synchronized (RequestGuard.class) {
            if (inFlight == 0 || --inFlight > 0) {
                return;
            }
            markBusy(false);
        }
    }

    private static void markBusy(boolean busy) {
        try {
            FI fi = CommonUtils.getEngine();
            if (fi != null) {
                fi.sp(EngineImpl.pkgName, busy);
            }
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }
}
