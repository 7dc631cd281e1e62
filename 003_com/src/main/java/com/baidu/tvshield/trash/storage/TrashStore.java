package com.baidu.tvshield.trash.storage;

import android.content.Context;

/**
 * Keeps which of the engine's data sets (by their preference key, e.g. "appdata_tv") need an
 * update that could not run yet.
 */
public final class TrashStore {
    private static final String DIRTY_PREFIX = "dirty_";
    private static TrashStore instance;

    private final Context context;

    private TrashStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TrashStore getInstance(Context context) {
        if (instance == null) {
            instance = new TrashStore(context);
        }
        return instance;
    }

    /**
     * Marks (or clears) the data set under key as waiting for an update.
     */
    public void markDirty(String key, boolean dirty) {
        PrefsUtil.prefs(context).edit().putBoolean(DIRTY_PREFIX + key, dirty).apply();
    }
}
