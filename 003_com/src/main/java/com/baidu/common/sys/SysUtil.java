/*
 * Static helpers that read device memory, data-partition storage and the security type of the
 * current Wi-Fi network. Total RAM and total data size are computed once and held in static fields
 * guarded by cached flags, while available memory and storage are read afresh on each call.
 * getWifiEncryType matches the current connection against the configured networks and classifies
 * the match through securityType.
 */
package com.baidu.common.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public final class SysUtil {

    /**
     * Sizes in bytes, meaningful only once the matching cached flag is true.
     */
    private static long memTotalValue = 0;
    private static long romTotalValue = 0;

    private static boolean memTotalCached = false;
    private static boolean romTotalCached = false;

    private SysUtil() {
    }

    /**
     * Checks the key-management bits in order: WPA_PSK gives "psk", and WPA_EAP or IEEE8021X gives
     * "eap". Otherwise the result is "wep" when the first WEP key is set and "none" when it is
     * not, so a config with both PSK and EAP reports "psk".
     */
    static String securityType(WifiConfiguration config) {

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "psk";
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "eap";
        } else {
            return config.wepKeys[0] == null ? "none" : "wep";
        }
    }

    /**
     * Bytes currently available according to ActivityManager; not cached.
     */
    public static long getMemoryAvailableSize(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        long size = info.availMem;
        return size;
    }

    /**
     * A null context returns 0 without caching. If /proc/meminfo cannot be read, ActivityManager's
     * totalMem is used instead, and either result is then cached for the life of the process.
     */
    public static long getMemoryTotalSize(Context context) {

        if (context == null) {
            return 0;
        }
        if (memTotalCached) {
            return memTotalValue;
        }
        String line = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first meminfo line is split on whitespace and field 1 taken as kB, e.g.
            // "MemTotal: 3896000 kB" gives 3896000.
            line = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            BDLog.w("SysUtil", e.toString());
        }
        if (line == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            memTotalValue = info.totalMem;
        } else
            memTotalValue = Long.valueOf(line) * 1024;
        memTotalCached = true;
        return memTotalValue;
    }

    /**
     * Returns the size of available data partition
     */
    public static long getRomAvailableSize() {

        // Free bytes are available blocks × block size; the long variants on API 18 and above
        // avoid int overflow on large partitions.
        File path = Environment.getDataDirectory();
        StatFs state = new StatFs(path.getPath());
        long blockSize = state.getBlockSize();
        long availBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availBlocks = state.getAvailableBlocksLong();
        } else {
            availBlocks = state.getAvailableBlocks();
        }
        return availBlocks * blockSize;
    }

    /**
     * Computed once and cached, since the data partition's total size does not change while
     * running.
     */
    public static long getRomTotalSize() {

        if (romTotalCached) {
            return romTotalValue;
        }
        File path = Environment.getDataDirectory();
        StatFs state = new StatFs(path.getPath());
        long blockSize = state.getBlockSize();
        long totalBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = state.getBlockCountLong();
        } else {
            //不可避免函数被弃用  sdk 低于18
            totalBlocks = state.getBlockCount();
        }
        // blockSize is a long, so the product is computed in 64 bits.
        romTotalValue = blockSize * totalBlocks;
        romTotalCached = true;
        return romTotalValue;
    }

    /**
     * 当前连接的网络的加密类型
     */
    public static String getWifiEncryType(Context context) {

        // Returns null when there is no configured-network list or no configured network matches
        // the current connection.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String ssid;
        for (WifiConfiguration config : configs) {
            ssid = config.SSID;
            if (TextUtils.isEmpty(ssid)) {
                continue;
            }
            // Quotes are stripped from both sides so a quoted configured SSID compares equal to
            // the connection's SSID; the network id must also match.
            ssid = ssid.replace("\"", "");
            String wifiSsid = wifiInfo.getSSID();

            if (TextUtils.isEmpty(wifiSsid)) {
                continue;
            }

            if (wifiSsid.replace("\"", "").equals(ssid) && wifiInfo.getNetworkId() == config.networkId) {
                String encryType = securityType(config);
                return encryType;
            }
        }
        return null;
    }
}
