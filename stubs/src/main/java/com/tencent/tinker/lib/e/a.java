/*
 * Stand-in for Tinker's main class (com.tencent.tinker.lib.tinker.Tinker, obfuscated here as
 * com.tencent.tinker.lib.e.a; Tinker is an AAR that no Maven Central artifact serves). Hot patches
 * are applied to the app's dex and native files at start, which needs a device; here no patch is
 * ever loaded.
 */
package com.tencent.tinker.lib.e;

import android.content.Context;

/**
 * The per-process Tinker instance.
 */
public class a {

    private static a instance;

    private a() {
    }

    /** The instance for this process (Tinker.with). */
    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Whether a patch was loaded at start (isTinkerLoaded); never, here. */
    public boolean l() {
        return false;
    }
}
