package com.baidu.tvsafe;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.hive.Reporter;

import java.util.List;

/**
 * Reports the user apps installed on the device (package names joined by ",").
 */
final class AppOnlineTask implements Runnable {

    private static final String TAG = "PluginLogic";
    private final Context context;

    AppOnlineTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        List<PackageInfo> packages = PackageManagerUtils.getUserPackages(context);
        StringBuilder names = new StringBuilder();
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(info.packageName);
            }
        }
        BDLog.i(TAG, "app online: " + names);
        Reporter.getInstance().reportAppOnline(names.toString());
    }
}
