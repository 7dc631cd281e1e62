/*
 * Stand-in for Tinker's logger (TinkerLog, obfuscated here as com.tencent.tinker.lib.f.a; Tinker is
 * not served by Maven Central).
 */
package com.tencent.tinker.lib.f;

import android.util.Log;

/**
 * Tinker's log.
 */
public final class a {

    private a() {
    }

    /** Logs an error line (TinkerLog.e). */
    public static void a(String tag, String msg) {
        Log.e(tag, msg);
    }
}
