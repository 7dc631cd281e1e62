/*
 * Connects the HttpDNS SDK to native hooking code. init configures the SDK, stores the context,
 * starts the native hook and then the usage reporter. Native code then calls get to resolve
 * hostnames, and each result is also passed to DnsUsageSwitch, which counts lookups and empty
 * answers.
 */
package com.baidu.safehttp.httpdns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.baidu.bdhttpdns.BDHttpDns;
import com.baidu.safehttp.log.Logger;

import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public final class DnsHelper {
    private final static String TAG = "DnsHelper";
    /**
     * Read by DnsUsageSwitch when it fetches the remote service binder, so it must be set before
     * uploads begin.
     */
    static Context appContext;

    private static BDHttpDns httpDns;

    // Called from native code.
    private static Object[] get(String hostname) {
        Logger.info(TAG, "method get called, url:" + hostname);
        // Copied to a local so the null check and the lookup use the same instance.
        BDHttpDns dns = httpDns;
        if (dns == null) {
            // HttpDNS has not been initialized yet
            Logger.warning(TAG, "HttpDNS not inited, return null");
            // Every path returns an Object[] and none returns null; failures give an empty array.
            return new ArrayList<String>().toArray();
        }
        try {
            // If the domain is not resolved by HttpDNS, return an empty array.
            ArrayList<String> ips = dns.a(hostname, false).a();

            if (ips != null) {
                boolean emptyResult = ips.isEmpty();
                // An empty answer counts as flagged, so the flagged count tracks lookups HttpDNS
                // could not resolve.
                DnsUsageSwitch.recordUsage(emptyResult);

                for (String ip : ips) {
                    Logger.info(TAG, "result:" + ip);
                }

                if (emptyResult == true) {
                    Logger.info(TAG, "get finish");
                } else {
                    Logger.info(TAG, "get finish");
                }
                return ips.toArray();
            } else {
                Logger.info(TAG, "result:null");
                return new ArrayList<String>().toArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<String>().toArray();
        }
    }

    public static void init(Context context) {
        // The SDK is set up before startHook so get finds an instance once hooking begins.
        initBDHttpDns(context);
        appContext = context;
        startHook(Build.VERSION.SDK_INT);
        DnsUsageSwitch.startUsageReporter();
    }

    private static void initBDHttpDns(Context context) {
        httpDns = BDHttpDns.a(context);
        try {
            httpDns.a(true);
            httpDns.a("YOUR_ACCOUNT_ID");
            httpDns.b("YOUR_SECRET");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Applied outside the try, so the cache policy is set even when the setters above throw.
        httpDns.a(BDHttpDns.CachePolicy.POLICY_TOLERANT);
    }

    private static native void startHook(int sdkVersion);

    private static boolean isEnabled() {
        return DnsUsageSwitch.isSwitchOn();
    }

    private static boolean isFromTvShield() {
        // Scans every frame of the current stack for a class name under the SDK package prefix.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        boolean isFromTvShield = false;
        for (StackTraceElement s : trace) {
            if (s.getClassName().contains("com.baidu.bdhttpdns.")) {
                isFromTvShield = true;
                break;
            }
        }
        // true when the call comes from inside the HttpDNS SDK
        return isFromTvShield;
    }
}
