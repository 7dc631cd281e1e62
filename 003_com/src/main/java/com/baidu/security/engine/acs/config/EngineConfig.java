package com.baidu.security.engine.acs.config;

import com.baidu.security.common.SecurityFlags;

public class EngineConfig {
    public static String sdkDirName = "avpSdkDir";
    /**
     * Mirrors the shared debug flag once, when this class is first loaded; later changes to
     * SecurityFlags.debug are not seen here.
     */
    public static boolean debugEnabled = SecurityFlags.debug;
}
