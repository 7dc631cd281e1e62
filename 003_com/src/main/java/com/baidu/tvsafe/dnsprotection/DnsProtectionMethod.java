package com.baidu.tvsafe.dnsprotection;

import android.util.Log;

import java.io.File;

/**
 * Picks the protection method once, when the class is first loaded; getMethod always returns that
 * choice.
 */
public final class DnsProtectionMethod {

    private static Method method;

    static {
        // Checked in order: the /system/bin/xdns binary, then SafeHttp through the system class
        // loader (framework), then through this class's loader (app). The first match wins; NONE
        // if none is found.
        // The system property roo.xdns.path, when set, names the binary instead (a stand-in off the
        // device).
        if (new File(System.getProperty("roo.xdns.path", "/system/bin/xdns")).exists()) {
            Log.i("method", "XDNS exists");
            method = Method.XDNS;
        } else
            try {
                ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                Class.forName("com.baidu.safehttp.SafeHttp", false, systemClassLoader);
                method = Method.SAFEHTTP_FRAMEWORK;
                Log.i("method", "SafeHttp exists in framework");
            } catch (ClassNotFoundException e1) {
                try {
                    // The one-argument Class.forName uses the caller's loader and initializes the
                    // class.
                    Class.forName("com.baidu.safehttp.SafeHttp");
                    Log.i("method", "SafeHttp exists in app");
                    method = Method.SAFEHTTP_APP;
                } catch (ClassNotFoundException e2) {
                    Log.i("method", "Nither XNDS nor SafeHttp exists");
                    method = Method.NONE;
                }
            }
    }

    private DnsProtectionMethod() {
    }

    public static Method getMethod() {
        return method;
    }

    /**
     * 当前系统DNS固定
     */
    public static boolean isSystemDnsFix() {
        // True for XDNS and framework SafeHttp; false for app SafeHttp and NONE.
        return getMethod() == Method.XDNS || getMethod() == Method.SAFEHTTP_FRAMEWORK;
    }

    public enum Method {
        UNKONWN,
        XDNS,
        SAFEHTTP_APP,
        SAFEHTTP_FRAMEWORK,
        NONE
    }

}
