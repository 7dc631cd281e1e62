package com.baidu.security.engine.cloud.config;

import com.baidu.security.config.SecurityFlags;

/**
 * 云查杀配置
 */
public class ScanConfig {
    /**
     * key-->dir
     */
    public static String avpSdkDirKey = "avpSdkDir";

    /**
     * 开启日志
     */
    public static boolean sdkDebug = SecurityFlags.debug;

}
