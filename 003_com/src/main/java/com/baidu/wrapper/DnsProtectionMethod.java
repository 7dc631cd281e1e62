/*
 * Decides once per process, in a static initializer, which DNS protection mechanism the device
 * offers, and whether a particular SSL provider holds the top security-provider slot. The public
 * getters only read these cached values, so a change on the device is not seen until the process
 * restarts.
 */
package com.baidu.wrapper;

import android.util.Log;

import java.io.File;
import java.security.Provider;
import java.security.Security;

/**
 * DNS保护方式的工具类，判断是哪种保护方式
 *
 */

public final class DnsProtectionMethod {

    /**
     * UNKONWN is only the initial value; the static block always replaces it with one of the other
     * four.
     */
    public enum Method {
        UNKONWN, XDNS, SAFEHTTP_APP, SAFEHTTP_FRAMEWORK, NONE;
    }

    private static Method method = Method.UNKONWN;
    private static boolean sslProtectionEnabled = false;
    static {
        // Checked in order: the XDNS binary, then SafeHttp on the system class loader, then on the
        // app loader. The result is fixed once per process. The system property roo.xdns.path,
        // when set, names the binary instead (a stand-in off the device).
        boolean existXdnsProxy = new File(System.getProperty("roo.xdns.path", "/system/bin/xdns")).exists();
        if (existXdnsProxy) {
            Log.i("method", "XDNS exists");
            method = Method.XDNS;
        } else {
            try {
                // Passing false loads the class without running its static initializer; the system
                // class loader sees only classes outside the app's own loader, so a hit means the
                // framework provides SafeHttp.
                Class.forName("com.baidu.safehttp.SafeHttp", false,
                        ClassLoader.getSystemClassLoader());

                method = Method.SAFEHTTP_FRAMEWORK;
                Log.i("method", "SafeHttp exists in framework");
            } catch (ClassNotFoundException e) {
                try {
                    // The one-argument form uses this class's own loader, so it finds SafeHttp
                    // when the app bundles it.
                    Class.forName("com.baidu.safehttp.SafeHttp");
                    Log.i("method", "SafeHttp exists in app");
                    method = Method.SAFEHTTP_APP;
                } catch (ClassNotFoundException ex) {
                    Log.i("method", "Nither XNDS nor SafeHttp exists");
                    method = Method.NONE;
                }
            }
        }

        // SSL protection counts as enabled only when this native library exists and the provider
        // at index 0, the highest priority one, is named MesaLinkSSLProvider; with no providers at
        // all it stays false.
        File f = new File("/system/lib/libmesalink-jni.so");
        if (f.exists()) {
            Provider[] p = Security.getProviders();
            sslProtectionEnabled = (p.length > 0) ? "MesaLinkSSLProvider".equals(p[0].getName())
                    : false;
        }

    }

    private DnsProtectionMethod() {
    }

    public static Method getMethod() {
        return method;
    }

    public static boolean isSslProtectionEnabled() {
        return sslProtectionEnabled;
    }

    /**
     * XDNS and framework SafeHttp both count as a system-level fix; SAFEHTTP_APP and NONE do not.
     */
    public static boolean isSystemDnsFix() {
        return getMethod() == Method.XDNS || getMethod() == Method.SAFEHTTP_FRAMEWORK;
    }

    public static boolean isSystemSafeHttpFix() {
        return getMethod() == Method.SAFEHTTP_FRAMEWORK;
    }

    public static boolean isSystemXdnsFix() {
        return getMethod() == Method.XDNS;
    }

}
