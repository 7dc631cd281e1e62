package com.baidu.security.engine.config3;

import com.baidu.security.config.SecurityFlags;

public class ScanConfig {

    /**
     * Log tag of the scan tasks.
     */
    public static final String TAG = SecurityFlags.TAG;

    /**
     * Log tag of the scan tasks, as some callers name it.
     */
    public static final String LOG_TAG = SecurityFlags.TAG;

    /**
     * Debug switch of the scan tasks: debug logs and result dumps in the cache directory.
     */
    public static final boolean DEBUG = SecurityFlags.DEBUG;

    /**
     * Same as {@link #DEBUG}.
     */
    public static final boolean debug = SecurityFlags.DEBUG;

    public static String AVP_SDK_DIR_NAME = "avpSdkDir";

    /**
     * Private app directory that holds the engine libraries (libacs.so, libcec.so).
     */
    public static final String ENGINE_DIR = AVP_SDK_DIR_NAME;

    public static boolean ENABLE_DUPLICATE_CHECK = false;

    static {
        // Duplicate-path logging in BdeScanTask is on only when SecurityFlags.DEBUG is set.
        ENABLE_DUPLICATE_CHECK = SecurityFlags.DEBUG;
    }


}
