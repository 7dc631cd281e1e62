/*
 * Reacts to package broadcasts by scanning newly added or replaced apps and reporting on them. For
 * such a package it stores a fresh static ScanCallback, binds the scan service with a
 * ScanServiceConnection that requests the scan and starts a ScanTimeoutTask, and reports the app's
 * name and a compact permission string. ScanCallback sets scanFinished when the scan ends and, for
 * each result whose level is not 1, starts InstallBCIntentService to show the dialog and keeps the
 * list in pendingResults. On a package removal, pending results with that package name are
 * reported as an uninstall and the list is cleared.
 */
package com.baidu.libavp.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.common.thread.ThreadManager;
import com.baidu.hive.Reporter;
import com.baidu.libavp.AvpCallback;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;
import com.baidu.libavp.ui.intentservice.InstallBCIntentService;

import java.util.HashMap;
import java.util.List;

public class InstallBCReceiver extends BroadcastReceiver {
    /**
     * Static so ScanServiceConnection and ScanTimeoutTask reach the callback of the latest
     * install; each added or replaced package overwrites it.
     */
    static ScanCallback callback;
    /**
     * The scan list from the last onAvpFinish that started a dialog; read and then cleared by the
     * next package removal.
     */
    private static List<AvpScanResult> pendingResults;
    /**
     * Set by ScanServiceConnection once the scan service binder arrives.
     */
    IAvpProcess avpProcess;
    /**
     * Written by the callback and polled by ScanTimeoutTask on another thread, hence volatile; it
     * starts false and is only ever set to true, so one receiver instance guards one scan.
     */
    volatile boolean scanFinished = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        BDLog.i("InstallBCReceiver", "onReceive intent");
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) ||
                    action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                BDLog.i("InstallBCReceiver", "onReceive ACTION_PACKAGE_ADDED broadcast");

                // The package name is the scheme-specific part of the package: URI; without it
                // nothing is scanned or reported.
                if (intent.getData() != null && intent.getData().getEncodedSchemeSpecificPart() != null) {
                    final String pkgName = intent.getData().getEncodedSchemeSpecificPart();
                    // Created before binding so it exists when ScanServiceConnection.reach hands
                    // it to startScanApp.
                    callback = new ScanCallback(context, this);

                    //连接主服务，并回调指定扫描的应用包名
                    AvpWrapper.getInstance().bindService(new ScanServiceConnection(this, pkgName));

                    //上报应用安装信息
                    reportNewAppDetect(context, pkgName);

                    //上报权限信息
                    reportAppPermissions(context, pkgName);
                }
            }

            // Checked separately from the install branch; a removal before any risky scan finds
            // the list null and returns.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                BDLog.i("InstallBCReceiver", "onReceive ACTION_PACKAGE_REMOVED broadcast");
                if (pendingResults == null) {
                    return;
                }

                String packagename = intent.getData().getEncodedSchemeSpecificPart();

                //遍历当前有风险的应用
                for (AvpScanResult scanresult : pendingResults) {
                    // compareTo returning zero means the package names are equal.
                    if (scanresult.getPkgName().compareTo(packagename) == 0) {
                        //如果该应用已经含有风险，那么进行上报
                        Reporter.getInstance().reportRealTimeAppUninstall(scanresult.getLabel());
                    }
                }
                // Cleared after every removal, matching or not, so a list serves a single removal.
                pendingResults = null;
            }
        }
    }

    /**
     * Called by ScanServiceConnection after requesting the scan, also when that request throws, so
     * the timeout watcher still runs.
     */
    final void startScanThread() {
        ThreadManager.instance.start(new ScanTimeoutTask(this));
    }

    private void reportNewAppDetect(Context context, String packageName) {
        // The install report carries the display name, not the package name.
        String appName = PackageManagerUtils.getAppName(context, packageName);
        Reporter.getInstance().reportRealTimeAppDetect(appName);
    }

    private void reportAppPermissions(Context context, String packageName) {
        //获取所有的应用
        List<PackageInfo> packageInfoList = PackageManagerUtils.getUserPackages(context);
        // Without a package list nothing is reported.
        if (packageInfoList == null) {
            return;
        }

        //获取到当前安装信息中的包名和权限信息
        HashMap<String, Object> appPermissionsMap = new HashMap<>();
        // Looks for the new package among user packages; the break means only the first match is
        // used.
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(packageName)) {
                //获取到所有的权限信息
                StringBuilder appPermissionsBuilder = new StringBuilder();
                // Removes runs of spaces from the name used as the report key.
                String packageNameTemp = packageInfo.packageName.replaceAll(" +", "");
                String[] appPermissions = packageInfo.requestedPermissions;
                if (appPermissions != null) {
                    //将权限信息压缩成单个字母拼接成对应的字符串
                    boolean isContained = false;
                    for (String appPermission : appPermissions) {
                        // Each requested permission adds one character, in request order; example:
                        // INTERNET, then CAMERA, then an unlisted permission give "Ic?".
                        char permissionChar = permissionCode(appPermission);
                        if (permissionChar == '?' && !isContained) {
                            appPermissionsBuilder.append(permissionChar);
                            isContained = true;
                        } else {
                            appPermissionsBuilder.append(permissionChar);
                        }

                    }
                }
                // A package that requests no permissions is still reported, with an empty string.
                appPermissionsMap.put(packageNameTemp, appPermissionsBuilder.toString());
                break;
            }
        }

        //上报应用权限信息
        if (!appPermissionsMap.isEmpty()) {
            // Reached only when the new package was found among the user packages.
            BDLog.d("InstallBCReceiver", "pkg install ,report its permission ");
            Reporter.getInstance().reportAppPermission(appPermissionsMap);
        }
    }

    /**
     * Maps the ten listed permission names to single characters, with CAMERA as lowercase 'c';
     * every other name yields '?'.
     */
    private static char permissionCode(String description) {
        char c;
        switch (description) {
            case "android.permission.INTERNET":
                c = 'I';
                break;
            case "android.permission.ACCESS_COARSE_LOCATION":
                c = 'L';
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
                c = 'F';
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
                c = 'R';
                break;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                c = 'S';
                break;
            case "android.permission.ACCESS_NETWORK_STATE":
                c = 'N';
                break;
            case "android.permission.ACCESS_WIFI_STATE":
                c = 'W';
                break;
            case "android.permission.RECORD_AUDIO":
                c = 'M';
                break;
            case "android.permission.CAMERA":
                c = 'c';
                break;
            case "android.permission.RECEIVE_BOOT_COMPLETED":
                c = 'B';
                break;
            default:
                c = '?';
                break;
        }
        return c;
    }

    /**
     * Receives scan events from the scan service through the AIDL stub; ScanTimeoutTask also calls
     * it directly when the scan takes too long.
     */
    static class ScanCallback extends AvpCallback.Stub {
        private Context context;
        private InstallBCReceiver receiver;

        public ScanCallback(Context context, InstallBCReceiver receiver) {
            this.context = context;
            this.receiver = receiver;
        }

        @Override
        public void onAvpCancel() {
            BDLog.i("InstallBCReceiver", "onAvpCancel");
            // A cancel only ends the timeout wait; it does not unregister from the wrapper.
            receiver.scanFinished = true;
        }

        @Override
        public void onAvpEnd(long arg0) {
            receiver.scanFinished = true;
            BDLog.i("InstallBCReceiver", "onAvpEnd");
            // With the context dropped, a later onAvpFinish on this callback starts no service,
            // because it checks context first.
            context = null;
            //解绑服务
            AvpWrapper.getInstance().unregister();
        }

        @Override
        public void onAvpFinish(List<AvpScanResult> list) {
            receiver.scanFinished = true;
            BDLog.i("InstallBCReceiver", "onAvpFinish");
            if (list == null) {
                return;
            }

            BDLog.i("InstallBCReceiver", "onAvpFinish, list.size() = " + list.size());
            for (AvpScanResult result : list) {
                // Level 1 results start nothing; each other result starts its own service request,
                // so several risky results give several dialogs.
                if (result.getLevel() == 1) {
                    continue;
                }
                if (context != null) {
                    BDLog.i("InstallBCReceiver", " should startDialogActivity ");
                    Intent intent = new Intent(context, InstallBCIntentService.class);
                    intent.putExtra(InstallBCIntentService.EXTRA_AVP_RESULT, result);
                    context.startService(intent);
                    // Keeps the whole list, skipped level-1 entries included, for the removal
                    // check in onReceive.
                    pendingResults = list;
                }
            }
        }

        @Override
        public void onAvpProgress(int current, int total, AvpScanResult arg2) {
            // Percentage for the log only; example: current 3 of total 12 gives 25.
            double v = (double) current / (total * 1.0) * 100;
            BDLog.i("InstallBCReceiver", "onAvpProgress ： percent : " + (int) v + " , " +
                    "current : " + current + " , total : " + total);
        }
    }
}
