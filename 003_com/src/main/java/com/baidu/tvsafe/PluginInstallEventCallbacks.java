/*
 * Hooks RePlugin's install-failure event: after the default handling, it reports the failed
 * plugin's file name and result name through the shared Reporter.
 */
package com.baidu.tvsafe;

import android.content.Context;

import com.baidu.hive.Reporter;
import com.qihoo360.replugin.RePluginEventCallbacks;

import java.io.File;

final class PluginInstallEventCallbacks extends RePluginEventCallbacks {

    PluginInstallEventCallbacks(Context context) {
        super(context);
    }

    @Override
    public void onInstallPluginFailed(String path, InstallResult result) {
        super.onInstallPluginFailed(path, result);
        // When there is no separator, lastIndexOf gives -1, which is clamped to 0 so the whole
        // path is kept. Otherwise the leading separator is kept, so "/a/b.apk" gives "/b.apk".
        int begin = Math.max(0, path.lastIndexOf(File.separatorChar));
        String filename = path.substring(begin);
        Reporter.getInstance().reportInstallFailed(filename, result.name());
    }
}
