/*
 * Builds the plugin list for PluginManager, starting each run by resetting the three report
 * builders and recording the installed plugins. Within 30 minutes of the last stored query time it
 * reuses the cached XML; otherwise it stores the current time, queries the server and parses the
 * reply with PluginXmlParser. Each path sets a state, calls notifyInitialized and, when plugins
 * were found, hands PluginManager.queriedPlugins to listCallback for download planning. When no
 * usable list arrives, it falls back to cached plugins and starts their auto entries.
 */
package com.baidu.tvsafe;

import android.text.TextUtils;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.network.HttpUtil;
import com.baidu.hive.Reporter;
import com.qihoo360.replugin.RePlugin;

import java.util.List;

final class PluginQueryTask implements Runnable {

    private static final String LOG_TAG = "PluginLogic";
    /**
     * Thirty minutes in milliseconds; a query inside this window after the stored query time
     * reuses the cached XML instead of calling the server.
     */
    private static final long QUERY_MIN_INTERVAL = 1800000L;
    private static final int STATE_FAILED = -1;
    private static final int STATE_INITED = 2;

    @Override
    public void run() {

        BDLog.i(LOG_TAG, "queryRunnable");
        // The builders are replaced at the start of each run so entries from earlier runs are not
        // carried over.
        PluginManager.reportKey = new StringBuilder();
        PluginManager.installReport = new StringBuilder();
        PluginManager.downloadReport = new StringBuilder();
        List<com.qihoo360.replugin.model.PluginInfo> localInfos = RePlugin.getPluginInfoList();
        for (com.qihoo360.replugin.model.PluginInfo info : localInfos) {
            // Each installed plugin adds "name+version+", so plugins a 1 and b 2 give "a+1+b+2+".
            PluginManager.reportKey.append(info.getName() + "+" + info.getVersion() + "+");
        }
        BDLog.i(LOG_TAG, "installedPackages size:" + localInfos.size());
        Long queryTime = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.QUERY_SDK_PLUGIN_TIME, 0L);
        // A stored time of 0 means no query was recorded. Example: stored 1,000,000 and now
        // 1,600,000 gives 600,000 ms, under 1,800,000, so the cached path runs.
        boolean isRoutineQuery = (queryTime != 0 && (System.currentTimeMillis() - queryTime) < QUERY_MIN_INTERVAL);
        if (isRoutineQuery) {
            BDLog.i(LOG_TAG, "re query plugin in 30 minutes, just return");
            String cachedXml = QueryCache.get(PluginManager.context);
            // With no cached XML the failed state is set, and notifyInitialized gets whether any
            // plugins are installed locally.
            if (TextUtils.isEmpty(cachedXml)) {
                PluginManager.setState(STATE_FAILED);
                boolean haveInstalledPlugins = !localInfos.isEmpty();
                PluginManager.notifyInitialized(haveInstalledPlugins);
                return;
            }
            List<PluginInfo> queriedPlugins = PluginXmlParser.parsePluginList(cachedXml);
            PluginManager.queriedPlugins.clear();
            // The parser returns null for malformed XML, in which case the list stays empty.
            if (queriedPlugins != null) {
                PluginManager.queriedPlugins.addAll(queriedPlugins);
            }
            PluginManager.setState(STATE_INITED);
            // Unlike the network path, this path passes false to notifyInitialized.
            PluginManager.notifyInitialized(false);
            if (PluginManager.queriedPlugins.isEmpty()) {
                BDLog.i(LOG_TAG, "no plugins in cloud or parse failed, please check the plugin xml in cloud");
                return;
            }
            BDLog.i(LOG_TAG, "query plugin info suc");
            for (PluginInfo info : PluginManager.queriedPlugins) {
                BDLog.i(LOG_TAG, info.toString());
            }
            PluginManager.listCallback.onPluginsLoaded(PluginManager.queriedPlugins);
            return;
        }
        //将上次更新时间存储下来
        SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.QUERY_SDK_PLUGIN_TIME, System.currentTimeMillis());
        HttpUtil.HttpResult result = HttpUtil.queryOtaPlugins(PluginManager.context);
        BDLog.i(LOG_TAG, "query result : " + result.response);
        BDLog.i(LOG_TAG, "query code : " + result.code);
        // Only an HTTP 200 with a non-empty body counts as a reply; anything else goes to the
        // fallback branch.
        if (result.code == 200 && !TextUtils.isEmpty(result.response)) {
            BDLog.i(LOG_TAG, "query result is : ");
            BDLog.i(LOG_TAG, result.response);
            String cloudXml = result.response;
            List<PluginInfo> queriedPlugins = null;
            try {
                queriedPlugins = PluginXmlParser.parsePluginList(cloudXml);
            } catch (Exception e) {
                BDLog.i(LOG_TAG, e.toString());
            }
            // Three outcomes follow: a non-empty list replaces queriedPlugins, a null list means
            // the XML could not be parsed, and an empty list means the server lists no plugins.
            if (queriedPlugins != null && !queriedPlugins.isEmpty()) {
                BDLog.d(LOG_TAG, "云端配置的插件是正常的，并且解析到了插件");
                PluginManager.queriedPlugins.clear();
                PluginManager.queriedPlugins.addAll(queriedPlugins);

            } else if (queriedPlugins == null) {
                //云端配置的插件是不正常的
                BDLog.d(LOG_TAG, "云端配置的插件是不正常的");
                List<PluginInfo> cachePlugins ;
                try {
                    cachePlugins = PluginXmlParser.parsePluginList(QueryCache.get(PluginManager.context));
                    PluginManager.cachedPlugins.addAll(cachePlugins);
                } catch (Exception e) {
                    BDLog.e(LOG_TAG, e.toString());
                }
                // With an unreadable reply, auto entries are started from the installed plugins
                // and the cached plugin list, and "none" is reported.
                PluginManager.startAutoEntities(localInfos, PluginManager.cachedPlugins);
                Reporter.getInstance().reportPluginInfo(PluginManager.reportKey.toString(), "none");
            } else {
                BDLog.d(LOG_TAG, "云端配置正确，但是插件都被下架了");
                //云端配置正确，但是插件都被下架了
                StringBuilder offlineReport = new StringBuilder();
                for (com.qihoo360.replugin.model.PluginInfo info : localInfos) {
                    // Each installed plugin is reported as offline, for example "0+a+1;" for
                    // plugin a version 1.
                    offlineReport.append("0+" + info.getName() + "+" + info.getVersion() + ";");
                }
                Reporter.getInstance().reportPluginInfo(PluginManager.reportKey.toString(), offlineReport.toString());
            }
            // The reply is cached whenever it parsed, even as an empty list, so an unreadable
            // reply never overwrites the cache.
            if (queriedPlugins != null) {
                QueryCache.put(PluginManager.context, cloudXml);
            }
            PluginManager.setState(STATE_INITED);
            PluginManager.notifyInitialized(true);
            if (PluginManager.queriedPlugins.isEmpty()) {
                BDLog.i(LOG_TAG, "no plugins in cloud or parse failed, please check the plugin xml in cloud");
                return;
            }
            BDLog.i(LOG_TAG, "query plugin info suc");
            for (PluginInfo info : PluginManager.queriedPlugins) {
                BDLog.i(LOG_TAG, info.toString());
            }
            PluginManager.listCallback.onPluginsLoaded(PluginManager.queriedPlugins);
        } else {
            //自家云查询失败，没有云端配置
            BDLog.w(LOG_TAG, "query failed or no clond xml");

            PluginManager.setState(STATE_FAILED);
            // Once a routine query has set ready, a failure only sets the state; nothing is
            // started, reported or notified.
            if (PluginManager.ready) {
                return;
            }
            List<PluginInfo> cachePlugins = PluginXmlParser.parsePluginList(QueryCache.get(PluginManager.context));

            // The cache may hold malformed XML, for which the parser returns null.
            if (cachePlugins != null) {
                PluginManager.cachedPlugins.addAll(cachePlugins);
            }
            PluginManager.startAutoEntities(localInfos, PluginManager.cachedPlugins);
            // "null" marks a non-200 response, while "none" marks a 200 with an empty body.
            if (result.code != 200) {
                Reporter.getInstance().reportPluginInfo(PluginManager.reportKey.toString(), "null");
            } else {
                Reporter.getInstance().reportPluginInfo(PluginManager.reportKey.toString(), "none");
            }
            boolean haveInstalledPlugins = !localInfos.isEmpty();
            PluginManager.notifyInitialized(haveInstalledPlugins);
        }
    }
}
