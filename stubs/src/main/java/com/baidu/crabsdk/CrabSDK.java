/*
 * Stand-in for the maker's Crab crash-report SDK (com.baidu.crabsdk, not served by any registry).
 * The real SDK uploads crash reports to the maker's server; this one only keeps the settings the
 * app gives it, so the app runs here without that server.
 */
package com.baidu.crabsdk;

import android.content.Context;

/**
 * Crash-report settings, as the Cast app's RooApp calls them.
 */
public final class CrabSDK {

    private static Context context;
    private static String appKey;
    private static String channel;
    private static int behaviorRecordLimit;
    private static boolean debugMode;
    private static boolean collectScreenshot;
    private static boolean uploadCrashOnlyWifi = true;

    private CrabSDK() {
    }

    /** Starts the SDK for this app with its key. */
    public static void init(Context ctx, String key) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appKey = key;
    }

    /** How many recent activity records go with a crash report. */
    public static void setBehaviorRecordLimit(int limit) {
        behaviorRecordLimit = limit;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Whether a screenshot goes with a crash report. */
    public static void setCollectScreenshot(boolean collect) {
        collectScreenshot = collect;
    }

    /** Whether crash reports wait for Wi-Fi. */
    public static void setUploadCrashOnlyWifi(boolean onlyWifi) {
        uploadCrashOnlyWifi = onlyWifi;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }
}
