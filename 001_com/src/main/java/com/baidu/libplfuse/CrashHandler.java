/*
 * Catches uncaught exceptions and counts a crash against each registered plugin whose package name
 * appears in the stack trace text. It then hands the exception on to the handler that was the
 * default when this one was built. After five crashes for a plugin, the Java fuse flag is set in
 * that plugin's preferences, which FuseUtils reads before starting the plugin.
 */
package com.baidu.libplfuse;

import app.report.Reporter;
import app.tiny.util.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    CrashHandler() {
        // Captured at construction so the earlier handler still receives each exception.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        pw.close();
        String ex = sw.toString();
        Logger.warn(FuseUtils.TAG, "uncaughtException :" + e.getMessage());
        //按插件包名匹配堆栈,记录各插件的crash次数
        Map<String, PluginState> handlers;
        synchronized (FuseInitializer.class) {
            // Copied under the same class lock that initPlugin uses, so registration on another
            // thread can't change the map while it is iterated.
            handlers = new HashMap<String, PluginState>(FuseInitializer.getHandlers());
        }
        for (Map.Entry<String, PluginState> entry : handlers.entrySet()) {
            if (ex.contains(entry.getKey()) && !ExceptionFilter.shouldIgnore(e)) {
                Logger.warn(FuseUtils.TAG, "isourException and need handle");
                recordCrash(entry.getKey(), entry.getValue());
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private void recordCrash(String pkg, PluginState handler) {
        SharedPreferenceUtil prefsUtil = handler.getPrefs();
        Integer crashCount = prefsUtil.get(SharedPreferenceUtil.Type.CRASH_TIMES, Integer.valueOf(0));
        ++crashCount;
        // Example: a stored count of 4 becomes 5 and trips the fuse; the count itself is not saved
        // on that path.
        if (crashCount >= 5) {
            prefsUtil.put(SharedPreferenceUtil.Type.CRASH_FUSED, true);
            Reporter.getInstance().reportDetail(pkg + "+" + handler.getVersion() + "+" + "java");
            Logger.debug(FuseUtils.TAG, "crash次数上限,熔断");
        } else {
            prefsUtil.put(SharedPreferenceUtil.Type.CRASH_TIMES, crashCount.intValue());
            Logger.warn(FuseUtils.TAG, "crash次数：" + crashCount);
        }
    }

}
