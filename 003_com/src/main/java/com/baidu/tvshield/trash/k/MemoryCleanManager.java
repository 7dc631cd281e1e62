package com.baidu.tvshield.trash.k;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;

/**
 * Frees memory by ending the background processes of a package through ActivityManager.
 */
public final class MemoryCleanManager {
    private static final boolean debugEnabled = DebugConfig.enabled;
    private static MemoryCleanManager instance;

    private final Context context;

    /**
     * Told when a clean request has been carried out.
     */
    public interface Listener {
        void onCleaned(MemoryCleanRequest request);
    }

    private MemoryCleanManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MemoryCleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryCleanManager(context);
        }
        return instance;
    }

    /**
     * Ends the background processes of request.pkgName (never this app's own), then tells
     * listener, which may be null.
     */
    public void clean(MemoryCleanRequest request, Listener listener) {
        if (request == null || request.pkgName == null || request.pkgName.equals(context.getPackageName())) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            am.killBackgroundProcesses(request.pkgName);
        } catch (RuntimeException e) {
            if (debugEnabled) {
                Logger.error("MemoryCleanManager", "kill " + request.pkgName + " failed", e);
            }
        }
        if (listener != null) {
            listener.onCleaned(request);
        }
    }
}
