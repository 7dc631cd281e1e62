/*
 * Stand-in for the TV shield plug-in framework's helper (the maker's, not served), which plug-ins
 * reach by reflection for the framework's version (sent in their request headers).
 */
package com.baidu.tvshield.ac;

import android.content.Context;

/**
 * Framework facts for plug-ins.
 */
public final class FH {

    /** Version of this stand-in framework. */
    public static final String VERSION = "1.0.0";

    private FH() {
    }

    /** The framework's version. */
    public static String getVersion(Context context) {
        return VERSION;
    }
}
