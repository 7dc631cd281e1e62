/*
 * Registers each plugin's version and preferences for the crash handler. On the first call only,
 * it also sets up device utilities, the crash-reporting agent and the process-wide CrashHandler,
 * using that first plugin's package and version.
 */
package com.baidu.libplfuse;

import android.content.Context;

import com.baidu.crabsdk.lite.CrabAgent;
import app.tiny.util.DeviceUtils;
import app.tiny.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public final class FuseInitializer {
    private static boolean initialized = false;
    /**
     * Keyed by package name and read by CrashHandler, which must lock on this class while copying
     * it.
     */
    private static final Map<String, PluginState> handlers = new HashMap<String, PluginState>();

    public static Map<String, PluginState> getHandlers() {
        return handlers;
    }

    public static synchronized void initPlugin(Context context, String pkgName, String verName,
                                               String verCode,
                                               SharedPreferenceUtil prefs) {
        // The first registration for a package wins; later calls with another version keep the
        // original state.
        if (!handlers.containsKey(pkgName)) {
            PluginState handler = new PluginState(verName, verCode, prefs);
            handlers.put(pkgName, handler);
        }
        if (initialized) {
            return;
        }
        DeviceUtils.init(context);
        Logger.info("crab", "init : pkg : " + pkgName);
        CrabAgent.init(context, "YOUR_CRAB_APP_KEY", pkgName, verName, verCode);
        CrabAgent.setSupplyId(pkgName, DeviceUtils.getCachedSupplyId());
        CrabAgent.setDebug(pkgName, false);
        CrabAgent.setCollectCrash(pkgName, true);
        CrabAgent.setCollectAnr(pkgName, false);
        CrabAgent.start(pkgName);
        initialized = true;
        Logger.debug(FuseUtils.TAG, "crab init finish");
        // Installed after the agent starts, so the new handler chains to whatever default exists
        // at this point.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
}
