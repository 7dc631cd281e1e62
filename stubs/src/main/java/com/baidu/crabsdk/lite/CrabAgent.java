/*
 * Stand-in for the lite edition of the maker's Crab crash-report SDK (com.baidu.crabsdk.lite, not
 * served by any registry). The real SDK collects crashes and ANRs per registered plug-in and
 * uploads them to the maker's server; this one only keeps what the callers set, so the plug-in
 * runs here without that server.
 */
package com.baidu.crabsdk.lite;

import android.content.Context;

import com.baidu.crabsdk.lite.util.CrabConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Crash-report settings per package, as libplfuse's FuseInitializer calls them.
 */
public final class CrabAgent {

    /** What one package registered. */
    private static final class Entry {
        String appKey;
        String versionName;
        String versionCode;
        String supplyId;
        boolean debug;
        boolean collectCrash;
        boolean collectAnr;
        boolean started;
    }

    private static final Map<String, Entry> ENTRIES = new HashMap<>();
    private static Context context;

    private CrabAgent() {
    }

    /**
     * Registers pkg with its key and version; the first package registered is the app package
     * that CrabConfig reports.
     */
    public static synchronized void init(Context ctx, String appKey, String pkg, String versionName,
                                         String versionCode) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        Entry entry = entry(pkg);
        entry.appKey = appKey;
        entry.versionName = versionName;
        entry.versionCode = versionCode;
        if (CrabConfig.getAppPackage().isEmpty()) {
            CrabConfig.setAppPackage(pkg);
        }
    }

    public static synchronized void setSupplyId(String pkg, String supplyId) {
        entry(pkg).supplyId = supplyId;
    }

    public static synchronized void setDebug(String pkg, boolean debug) {
        entry(pkg).debug = debug;
    }

    /** Whether Java crashes of pkg are collected. */
    public static synchronized void setCollectCrash(String pkg, boolean collect) {
        entry(pkg).collectCrash = collect;
    }

    /** Whether ANRs of pkg are collected. */
    public static synchronized void setCollectAnr(String pkg, boolean collect) {
        entry(pkg).collectAnr = collect;
    }

    /** Starts collecting for pkg; here nothing is collected or uploaded. */
    public static synchronized void start(String pkg) {
        entry(pkg).started = true;
    }

    private static Entry entry(String pkg) {
        Entry entry = ENTRIES.get(pkg);
        if (entry == null) {
            entry = new Entry();
            ENTRIES.put(pkg, entry);
        }
        return entry;
    }
}
