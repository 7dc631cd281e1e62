/*
 * Finds the app's distribution channel by checking an in-memory value, then the default
 * SharedPreferences, then the names of entries in the installed APK. A channel found in the APK is
 * saved to preferences with the current versionCode, so later processes skip the zip scan, and the
 * static field serves later calls in the same process.
 */
package com.baidu.rootv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    /**
     * Result of the first successful lookup in this process; once non-empty, it is returned
     * without touching preferences or the APK again.
     */
    private static String cachedChannel;

    /***
     * @return 如果没有获取相应渠道，那么返回 defaultChannel
     */
    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        //从缓存获取
        cachedChannel = loadCachedChannel(context);//第一步：从SharedPreference获取
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        //从APK中获取
        cachedChannel = readChannelFromApk(context, "cztchannel");//第二步：从APK中获取渠道号
        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }

        return defaultChannel;
    }

    /**
     * Takes the first entry, in zip order, whose name starts with META-INF/ plus key, and returns
     * everything after its first underscore; a missing entry or an IOException yields the empty
     * string.
     */
    private static String readChannelFromApk(Context context, String key) {
        //从apk包中获取渠道号
        String channel = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/" + key;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.startsWith(prefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: META-INF/cztchannel_abc_1 splits into three parts, so the substring after the
        // first underscore gives abc_1; META-INF/cztchannel_ splits into one part, because
        // trailing empty strings are dropped, and gives the empty string.
        String[] split = channel.split("_");
        if (split.length >= 2) {
            channel = channel.substring(split[0].length() + 1);
        } else {
            channel = "";
        }

        return channel;
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("cztchannel", channel);
        spe.putInt("cztchannel_version", getVersionCode(context));

        spe.apply();
    }

    /**
     * Returns the saved channel only when the current versionCode can be read and a stored version
     * exists; any stored value other than -1 is accepted.
     */
    private static String loadCachedChannel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (getVersionCode(context) == -1) {
            return "";
        } else if (sp.getInt("cztchannel_version", -1) == -1) {
            return "";
        } else {
            return sp.getString("cztchannel", "");
        }
    }

    /**
     * Returns -1 on any lookup failure, which makes loadCachedChannel report no cached channel.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
