package com.baidu.tvsafe;

import android.content.Context;

import com.baidu.common.log.BDLog;
import com.qihoo360.replugin.RePlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Reads what the app brings with it: the plug-ins already installed, and the plug-in list shipped
 * in the assets (same XML as the cloud list), which is used when neither the cloud nor the cache
 * gives one.
 */
final class BuiltInConfigReader {

    private static final String LOG_TAG = "PluginLogic";

    /**
     * Asset holding the built-in plug-in list.
     */
    static final String BUILT_IN_ASSET = "tvsafe_plugins.xml";

    private BuiltInConfigReader() {
    }

    /**
     * Replaces the content of infos with the plug-ins installed now.
     */
    static void readInstalledInfos(Context context, List<com.qihoo360.replugin.model.PluginInfo> infos) {
        infos.clear();
        infos.addAll(RePlugin.getPluginInfoList());
        BDLog.i(LOG_TAG, "installed plugins: " + infos.size());
    }

    /**
     * Replaces the content of plugins with the built-in list; empty when the asset is missing or
     * does not parse.
     */
    static void readBuiltInPlugins(Context context, List<PluginInfo> plugins) {
        plugins.clear();
        String xml = readAsset(context, BUILT_IN_ASSET);
        if (xml == null) {
            BDLog.i(LOG_TAG, "no built-in plugin list");
            return;
        }
        List<PluginInfo> parsed = PluginXmlParser.parsePluginList(xml);
        if (parsed != null) {
            plugins.addAll(parsed);
        }
        BDLog.i(LOG_TAG, "built-in plugins: " + plugins.size());
    }

    private static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            com.baidu.common.file.QuietlyClose.close(in);
        }
    }
}
