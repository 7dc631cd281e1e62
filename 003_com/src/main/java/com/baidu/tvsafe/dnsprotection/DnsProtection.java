/*
 * Client-side entry point for DNS protection. init starts the switch service in another package,
 * registers this app with CallbackMgr and publishes this app's callback component through system
 * properties. The request methods then send "check", "close" or "open" to that service through
 * CooperativeCommunicationBridge, using the saved application context, so init must run before any
 * of them.
 */
package com.baidu.tvsafe.dnsprotection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import c.b.libccb.CallbackMgr;
import c.b.libccb.inner.CooperativeCommunicationBridge;

import java.lang.reflect.Method;

/**
 * A little wrapper over the real java implementations that provides management of dnsprotection to
 * app that use this library.
 * <p>
 * 如果需要使用dns劫持优化功能，必须执行初始化操作进行相应注册
 */
public final class DnsProtection {

    private static String switchServiceClass = "com.baidu.tvsafe.dnsprotection.DnsProtectionSwitchService";
    private static String intentServiceClass = "com.baidu.wrapper.DnsProtectionIntentService";
    private static String mPackageName = "com.baidu.rootv";

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private DnsProtection() {
    }

    /**
     * Calls the hidden android.os.SystemProperties.set by reflection; any failure, such as a
     * missing class or a rejected write, is printed and yields false, and init ignores that
     * result.
     */
    private static boolean setSystemProperty(String key, String value) {
        boolean result = false;
        try {
            final Class<?> spClazz = Class.forName("android.os.SystemProperties");
            final Method setMethod = spClazz.getMethod("set", String.class, String.class);
            setMethod.invoke(spClazz, key, value);
            result = true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void init(Context context, String packageName, String serviceClassName) {
        Log.e("DnsProtection", "init");
        appContext = context.getApplicationContext();

        // Empty or null arguments keep the defaults, so init(context, null, null) targets the
        // default package and DnsProtectionSwitchService.
        if (!TextUtils.isEmpty(packageName)) {
            mPackageName = packageName;
        }
        if (!TextUtils.isEmpty(serviceClassName)) {
            switchServiceClass = serviceClassName;
        }
        //启动switch服务
        appContext.startService(new Intent()
                .setComponent(new ComponentName(mPackageName, switchServiceClass)));

        //注册backservice
        CallbackMgr.addCallback(appContext, context.getPackageName(), switchServiceClass);
        //设置intent-service回调地址
        String pkgKey, clsKey;
        // API 19 and lower use the persist.sys keys and later releases use the sys keys; the class
        // name written is always intentServiceClass, which init never overrides.
        if (Build.VERSION.SDK_INT <= 19) {
            pkgKey = "persist.sys.callbackPkgName";
            clsKey = "persist.sys.callbackClsName";
        } else {
            pkgKey = "sys.callbackPkgName";
            clsKey = "sys.callbackClsName";
        }
        setSystemProperty(pkgKey, context.getPackageName());
        setSystemProperty(clsKey, intentServiceClass);
    }

    /**
     * 云端结果是否表示关闭
     *
     * @return true 表示关闭
     */
    public static boolean isCloudSwitchOff() {
        // Reads DnsProtectionManager's static field in this process, so it is true only where that
        // manager has fetched or loaded an OFF result.
        return DnsProtectionManager.cloudResult == DnsProtectionManager.Result.OFF;
    }

    public static void requestCheck() {
        sendRequest("check");
    }

    public static void requestClose() {
        sendRequest("close");
    }

    public static void requestOpen() {
        sendRequest("open");
    }

    private static void sendRequest(String action) {
        CooperativeCommunicationBridge.requestService(appContext, action);
    }
}
