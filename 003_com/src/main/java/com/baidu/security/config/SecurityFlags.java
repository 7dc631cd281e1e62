package com.baidu.security.config;

import com.baidu.security.avp.api.config.ServerConfig;

/**
 * Process-wide switches of the security engine.
 */
public final class SecurityFlags {

    /**
     * Log tag of the engine.
     */
    public static final String TAG = "avpsdk";

    /**
     * Build-time debug switch: engine logging and debug dumps.
     */
    public static final boolean DEBUG = true;

    /**
     * Run-time debug switch, starting from {@link #DEBUG}.
     */
    public static boolean debug = DEBUG;

    /**
     * Debug mode stored with the engine configuration (AvpSdkPreference), set when an engine is
     * built.
     */
    public static boolean debuggable = false;

    /**
     * Base URL of the scan servers, set from the engine configuration when an engine is built.
     * UrlConfig lets a system property override it.
     */
    public static String serverDomain = ServerConfig.serverDomain;

    private SecurityFlags() {
    }
}
