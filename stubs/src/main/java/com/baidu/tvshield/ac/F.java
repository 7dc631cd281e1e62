/*
 * Stand-in for the TV shield plug-in framework's engine (the maker's, not served), which plug-ins
 * reach by reflection: F.getInstance() gives the framework's FI. The real framework keeps signed
 * plug-in packages and their libraries in its private storage; this one names the same places
 * under the app's files directory (files/tvh_plugins/<package>.apk and .../<package>/lib) and
 * keeps the busy flags in memory.
 */
package com.baidu.tvshield.ac;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework engine; one per process. Paths need TVH.init to have run (they are "" before).
 */
public final class F implements FI {

    private static final F INSTANCE = new F();
    private static final String PLUGIN_DIR = "tvh_plugins";

    private final Map<String, Boolean> busy = new ConcurrentHashMap<>();

    private F() {
    }

    /** The framework engine. */
    public static F getInstance() {
        return INSTANCE;
    }

    @Override
    public String p(String pkgName) {
        Context context = TVH.context();
        if (context == null || pkgName == null) {
            return "";
        }
        return new File(new File(context.getFilesDir(), PLUGIN_DIR), pkgName + ".apk").getAbsolutePath();
    }

    @Override
    public String gs(String pkgName) {
        Context context = TVH.context();
        if (context == null || pkgName == null) {
            return "";
        }
        String own = new File(new File(new File(context.getFilesDir(), PLUGIN_DIR), pkgName), "lib").getAbsolutePath();
        String nativeDir = context.getApplicationInfo() != null ? context.getApplicationInfo().nativeLibraryDir : null;
        return nativeDir == null ? own : own + ":" + nativeDir;
    }

    @Override
    public void sp(String pkgName, boolean isBusy) {
        if (pkgName != null) {
            busy.put(pkgName, isBusy);
        }
    }

    /** Whether the plug-in last marked itself busy (false when it never did). */
    public boolean isBusy(String pkgName) {
        return pkgName != null && Boolean.TRUE.equals(busy.get(pkgName));
    }
}
