/*
 * Wraps a native vulnerability scan engine that exposes an OS fix scan, an APK scan and a version
 * query. Constructing an instance tries to load the native library, first from the app's bundled
 * libraries and then from the given file path. The outcome goes into a shared static flag that
 * callers should check before any native call.
 */
package com.baidu.droidsploit;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.common.SdkInfoStore;
import com.baidu.security.util.LogUtil;

import java.io.File;

public class VulnDroidNative {
    
    /**
     * Starts true and becomes false only after a successful load; while it stays true, each new
     * instance tries loading again.
     */
    public static  volatile boolean sIsInitFail = true;

    public native int vulnScanOsFix();

    public native String vulnScanApk(String url);
    
    public native String vulnVersion();
    
    public VulnDroidNative(String  filePath) {
        if (sIsInitFail) {
            loadNativeLibrary(filePath);
        }
        LogUtil.logDebug(EngineConfig.TAG, "vuln engine  sIsInitFail : " + sIsInitFail);
    }
    
    /**
     * 加载so
     *
     */

    private static void loadNativeLibrary(String filePath) {
        // On API 21 and above nothing is loaded and the flag stays true, so the native methods
        // cannot be called there.
        if (Build.VERSION.SDK_INT >= 21) {
            // 5.0及以上不加载
            LogUtil.logNotice(EngineConfig.TAG, "VulnDroidNative initVulnDroidNative >= 21, return ");
            return;
        }

        try {
            LogUtil.logNotice(EngineConfig.TAG, " load VulnDroidNative so from lib ");
            System.loadLibrary("cork");
            sIsInitFail = false;
            LogUtil.logNotice(EngineConfig.TAG, " load VulnDroidNative so from lib success ");
        } catch (Throwable ut) {
            try {
                LogUtil.logNotice(EngineConfig.TAG, " load VulnDroidNative from lib fail, load from path : " + filePath);
                // The path fallback runs only when the path is non-empty and names an existing
                // file; otherwise the flag is set to true.
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    System.load(filePath);
                    LogUtil.logNotice(EngineConfig.TAG, "VulnDroidNative so load from files success, path : " + filePath
                            + " , cache path : " + SdkInfoStore.getInstance().getCachePath());
                    sIsInitFail = false;
                } else {
                    sIsInitFail = true;
                }
            } catch (Throwable tproblem) {
                sIsInitFail = true;
                if (EngineConfig.DEBUG) {
                    tproblem.printStackTrace();
                }
            }

            if (sIsInitFail) {
                LogUtil.logNotice(EngineConfig.TAG, "VulnDroidNative so load fail finally ");
            }
        }

    }    
}
