/*
 * Preloads, through RePlugin, only the installed plugin whose package name matches the literal
 * below, and logs how long the pass took.
 */
package com.baidu.tvsafe;

import com.baidu.common.log.BDLog;
import com.qihoo360.replugin.RePlugin;

final class PluginPreloadTask implements Runnable {

    private static final String LOG_TAG = "PluginLogic";

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        BDLog.i(LOG_TAG, "preload begin time:" + start);
        try {
            for (com.qihoo360.replugin.model.PluginInfo info : PluginManager.installedInfos) {
                if ("com.baidu.libdnsprotection".equals(info.getPackageName())) {
                    RePlugin.preload(info);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early; it is logged and the elapsed time is still logged.
            BDLog.e(LOG_TAG, e.toString());
        }
        // This logs elapsed milliseconds, not a clock time.
        BDLog.i(LOG_TAG, "preload end time:" + (System.currentTimeMillis() - start));
    }
}
