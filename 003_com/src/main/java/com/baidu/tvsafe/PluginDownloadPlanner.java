/*
 * Decides which queried plugins need downloading and either starts those downloads or, when none
 * are needed, reports initialization. When nothing needs downloading and PluginManager.ready is
 * already true, it does nothing.
 */
package com.baidu.tvsafe;

import com.baidu.common.log.BDLog;
import com.baidu.report.ReportHelp;

import java.util.List;

final class PluginDownloadPlanner implements PluginManager.PluginListCallback {

    private static final String LOG_TAG = "PluginLogic";

    @Override
    public void onPluginsLoaded(List<PluginInfo> plugins) {
        List<PluginInfo> pluginsToDownload = PluginManager.filterPluginsToDownload(plugins);
        if (pluginsToDownload.isEmpty()) {
            if (PluginManager.ready) {
                return;
            }
            BDLog.i(LOG_TAG, "need not download , notify inited");
            PluginManager.notifyInitialized(true);
        } else {
            // The pending count is stored before downloadPlugins starts, so it already equals the
            // number of plugins when any download result arrives.
            PluginManager.pendingDownloads.set(pluginsToDownload.size());
            BDLog.i(LOG_TAG, "need download plugins is : ");
            for (PluginInfo i : pluginsToDownload) {
                BDLog.i(LOG_TAG, i.toString());
                ReportHelp.INSTANCE.startUpgrade(i.name, i.version);
            }
            PluginManager.downloadPlugins(pluginsToDownload);
        }
    }
}
