/*
 * Handles the result of one plugin download: on success it verifies the downloaded APK, installs
 * it through RePlugin, preloads it and starts its auto-start commands; on failure it reports the
 * failure and signals completion. The MD5, signature and fuse checks each end the run early with
 * notifyDownloadFinished. Progress is recorded in the shared PluginManager report builders, and
 * whether completion is signalled after an install attempt depends on PluginManager.ready.
 */
package com.baidu.tvsafe;

import android.text.TextUtils;

import com.baidu.common.DebugUtil;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.report.ReportHelp;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.util.Locale;

final class PluginDownloadCallback implements PluginManager.PluginResultCallback {

    private static final String LOG_TAG = "PluginLogic";

    @Override
    public void onResult(boolean suc, String msg, PluginInfo pluginInfo) {
        BDLog.i(LOG_TAG, "onPluginDownload " + pluginInfo.toString());
        if (suc) {
            // Each verified download adds an entry such as "a+1;" for name a and version 1, so the
            // builder reads as a semicolon-separated list.
            String key = pluginInfo.name + "+" + pluginInfo.version + ";";
            PluginManager.downloadReport.append(key);
            File file = new File(PluginManager.getApkPath(pluginInfo.pkgName));
            // In debug mode both the MD5 and signature checks are skipped, so any downloaded file
            // goes on to install.
            if (!DebugUtil.isDebugMode(PluginManager.context)) {
                String fileMd5 = PluginManager.getFileMd5(file);
                // Both digests are lowercased with Locale.ROOT, so uppercase and lowercase hex of
                // the same digest compare equal whatever the device locale.
                if (!TextUtils.equals(fileMd5.toLowerCase(Locale.ROOT), pluginInfo.downloadInfo.md5.toLowerCase(Locale.ROOT))) {
                    BDLog.e(LOG_TAG, "download suc, but md5 mismatch!!!, just return");
                    // A mismatching file is removed so it is not installed later; a failed delete
                    // is only logged.
                    if (file.exists() && !file.delete()) {
                        BDLog.e(LOG_TAG, "delete file failed");
                    }
                    PluginManager.notifyDownloadFinished();
                    return;
                }
                boolean match = SignChecker.checkPackageSign(PluginManager.context, file.getAbsolutePath());
                if (!match) {
                    BDLog.e(LOG_TAG, "sign not match BaiDu");
                    PluginManager.notifyDownloadFinished();
                    return;
                }
            }
            String pluginMessage = pluginInfo.pkgName + "+" + pluginInfo.version;
            boolean continueInstallThePlugin = FuseUtils.continueInstallThePlugin(pluginMessage);
            // Installation stops only when both FuseUtils checks are false; a true result from
            // either one lets it go on.
            if (!continueInstallThePlugin && !FuseUtils.isNeedResetPluginStatus()) {
                BDLog.e(LOG_TAG, "the pkg:" + pluginInfo.pkgName + " has been install fused");
                PluginManager.notifyDownloadFinished();
                return;
            }
            try {
                BDLog.i(LOG_TAG, "install plugin in ui thread");
                // A null return is treated as a failed install.
                com.qihoo360.replugin.model.PluginInfo i = RePlugin.install(PluginManager.getApkPath(pluginInfo.pkgName));
                if (i == null) {
                    BDLog.i(LOG_TAG, "install failed");
                    //上报安装失败的插件
                    FuseUtils.pluginInstallFailed(pluginInfo.name + "+" + pluginInfo.version);
                    // Returning here still runs the finally block below, which skips
                    // notifyDownloadFinished because ready is true.
                    if (PluginManager.ready) {
                        BDLog.i(LOG_TAG, "is a routine update, only install");
                        return;
                    }
                    // When not ready, auto-start commands are still started even though this
                    // install failed.
                    for (PluginInfo.PluginCommand pluginCommand : pluginInfo.commands) {
                        if (pluginCommand.auto) {
                            BDLog.i(LOG_TAG, "this entry is auto, so start the entry.");
                            PluginManager.startEntity(pluginInfo, pluginCommand);
                        }
                    }
                    return;
                }

                // Same "name+version;" format as the download report, but added only after the
                // install succeeds.
                key = pluginInfo.name + "+" + pluginInfo.version + ";";
                PluginManager.installReport.append(key);

                BDLog.i(LOG_TAG, "install success");
                //安装成功后进行升级统计
                ReportHelp.INSTANCE.upgradeSuccess(pluginInfo.name, pluginInfo.version);
                RePlugin.preload(i);
                BDLog.i(LOG_TAG, pluginInfo.name + "preload finish");

                for (PluginInfo.PluginCommand pluginCommand : pluginInfo.commands) {
                    if (pluginCommand.auto) {
                        BDLog.i(LOG_TAG, "this entry is auto, so start the entry.");
                        PluginManager.startEntity(pluginInfo, pluginCommand);
                        BDLog.i(LOG_TAG, pluginInfo.name + "doPlugin finish");
                    }
                }

            } catch (Exception e) {
                // Any exception from install, preload or starting commands is logged and
                // swallowed; the finally block still decides on notification.
                BDLog.e(LOG_TAG, e.toString());
            } finally {
                // Completion is signalled here only when not ready, unlike the early returns
                // above, which signal in every case.
                if (!PluginManager.ready) {
                    PluginManager.notifyDownloadFinished();
                } else {
                    BDLog.i(LOG_TAG, "isRoutineQuery true");
                }
            }
        } else {
            //下载失败的插件
            Reporter.getInstance().reportDownloadFailed(pluginInfo.name + "+" + pluginInfo.version, msg);
            // The failure is reported as name+version together with the downloader's message, and
            // completion is signalled whatever the ready flag.
            PluginManager.notifyDownloadFinished();
            BDLog.i(LOG_TAG, "download failed : " + pluginInfo.toString());
        }
    }
}
