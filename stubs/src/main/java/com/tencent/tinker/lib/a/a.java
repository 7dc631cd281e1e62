/*
 * Stand-in for Tinker's native library loader (TinkerLoadLibrary, obfuscated here as
 * com.tencent.tinker.lib.a.a; Tinker is not served by Maven Central). It loads a library from the
 * loaded patch; with no patch loaded (see com.tencent.tinker.lib.e.a) there is none to load.
 */
package com.tencent.tinker.lib.a;

import android.content.Context;

/**
 * Loads native libraries that came with a patch.
 */
public final class a {

    private a() {
    }

    /**
     * Loads lib/&lt;relativePath&gt;/lib&lt;libName&gt;.so from the loaded patch; returns whether it did
     * (loadLibraryFromTinker). Without a loaded patch: false, and the caller loads its own copy.
     */
    public static boolean a(Context context, String relativePath, String libName) {
        return false;
    }
}
