/*
 * Stand-in for the lite edition of the maker's Crab crash-report SDK (com.baidu.crabsdk.lite, not
 * served by any registry): its configuration holder.
 */
package com.baidu.crabsdk.lite.util;

/**
 * The package whose frames a crash location prefers (see LiteUtils.getCrashLocation).
 */
public final class CrabConfig {

    private static volatile String appPackage = "";

    private CrabConfig() {
    }

    /** The package that CrabAgent.init registered first; "" before that. */
    public static String getAppPackage() {
        return appPackage;
    }

    /** Set by CrabAgent.init. */
    public static void setAppPackage(String pkg) {
        appPackage = pkg;
    }
}
