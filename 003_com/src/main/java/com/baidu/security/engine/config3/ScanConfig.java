package com.baidu.security.engine.config3;

import com.baidu.security.config.SecurityFlags;

public class ScanConfig {

    public static String AVP_SDK_DIR_NAME = "avpSdkDir";

    public static boolean ENABLE_DUPLICATE_CHECK = false;

    static {
        // Duplicate-path logging in BdeScanTask is on only when SecurityFlags.DEBUG is set.
        ENABLE_DUPLICATE_CHECK = SecurityFlags.DEBUG;
    }


}
