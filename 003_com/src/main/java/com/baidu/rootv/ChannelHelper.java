/*
 * Resolves the app's distribution channel string and caches it, first in a static field and then
 * in the default shared preferences. getChannel tries the in-memory value first, then the saved
 * preference, then scans the installed APK's zip entries for one whose name starts with
 * "META-INF/" plus the key. A channel found in the APK is stored together with the current version
 * code. If nothing is found, the caller's default is returned and is not cached.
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

public class ChannelHelper {
    /**
     * Process-wide cache in which an empty string counts as unset, so after a miss each call
     * repeats the preference and APK lookups.
     */
    private static String channel;

    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = getSavedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromApk(context, "cztchannel");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }
        return defaultChannel;
    }

    // The channel is carried in the name of a META-INF entry, after the first underscore
    private static String readChannelFromApk(Context context, String channelKey) {
        String apk = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/" + channelKey;
        String entryName = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apk);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();
                // The first matching entry in ZipFile's enumeration order wins, and the remaining
                // entries are not examined.
                if (name.startsWith(prefix)) {
                    entryName = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For "META-INF/cztchannel_abc_1" the split gives three parts, and the substring after the
        // first underscore is "abc_1". No match leaves one empty part, so the result is "".
        String[] split = entryName.split("_");
        String channel = "";
        if (split.length >= 2) {
            channel = entryName.substring(split[0].length() + 1);
        }
        return channel;
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cztchannel", channel);
        // The stored version acts as a marker: while it is still -1, getSavedChannel ignores the
        // saved channel.
        editor.putInt("cztchannel_version", getVersionCode(context));
        editor.apply();
    }

    private static String getSavedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the version code cannot be read, saved values are ignored and the APK is scanned
        // again.
        if (getVersionCode(context) == -1) {
            return "";
        } else if (preferences.getInt("cztchannel_version", -1) == -1) {
            return "";
        } else {
            return preferences.getString("cztchannel", "");
        }
    }

    private static int getVersionCode(Context context) {
        // -1 signals that the package lookup failed.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
