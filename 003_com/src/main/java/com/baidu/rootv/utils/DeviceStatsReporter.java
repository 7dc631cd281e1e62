/*
 * Sends device statistics through one shared StatsReporter: a once-per-day list of installed apps
 * found in a fixed package table, events from the update flow, and a bucketed figure for available
 * ROM. Each event value begins with the manufacturer and model strings joined with no separator.
 * The daily check relies on a year:month:day string kept in tray preferences under
 * report_competingday.
 */
package com.baidu.rootv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.baidu.rootv.StatsReporter;
import com.baidu.roosdk.thirdplayer.PreCollector;
import com.baidu.roosdk.utils.ThreadManager;

import net.grandcentrix.tray.AppPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStatsReporter {
    private static StatsReporter reporter = new StatsReporter();

    /**
     * Maps package names to the names that get reported; an installed package missing from this
     * table is never reported.
     */
    private static final Map<String, String> competingAppNames = new HashMap<String, String>() {
        {
            put("com.wukongtv.wkhelper", "悟空遥控器");
            put("com.hpplay.happyplay.aw", "乐播投屏");
            put("com.ktcp.video", "云视听");
            put("com.ktcp.tvvideo", "系统云视听");
            put("cn.beevideo", "蜜蜂视频");
            put("net.myvst.v2", "VST");
        }
    };

    public static StatsReporter getReporter() {
        return reporter;
    }

    /**
     * Returns true only when the stored string has exactly three colon-separated parts equal to
     * today's year, zero-based Calendar month and day of month. Null, empty or differently shaped
     * strings count as another day, so the report goes out.
     */
    private static boolean isSameDay(String lastDayStr) {
        if (lastDayStr == null || lastDayStr.isEmpty()) {
            return false;
        }
        String[] lastDaySubStrs = lastDayStr.split(":");
        if (lastDaySubStrs.length != 3) {
            return false;
        }
        int lastYear = Integer.valueOf(lastDaySubStrs[0]).intValue();
        int lastMonth = Integer.valueOf(lastDaySubStrs[1]).intValue();
        int lastDay = Integer.valueOf(lastDaySubStrs[2]).intValue();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Both sides take the month from Calendar.MONTH, so January is stored and compared as 0,
        // e.g. 2024:0:15.
        if (lastYear != year || lastMonth != month || day != lastDay) {
            return false;
        }
        return true;
    }

    /**
     * Returns at once when the saved day is today. Otherwise the package scan runs on a
     * ThreadManager worker, and that worker stores the day only after the report call.
     */
    public static void reportCompetingApps(final Context context) {
        final AppPreferences tray = new AppPreferences(context);
        String lastStatsCompetingDay = tray.getString("report_competingday", "");
        if (isSameDay(lastStatsCompetingDay)) {
            return;
        }

        // start a work thread to stats competing apps and report them.
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                StringBuilder apps = new StringBuilder("");
                int appConut = 0;
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packs.size(); ++i) {
                    PackageInfo pack = packs.get(i);
                    String pkName = pack.packageName;
                    String appName = competingAppNames.get(pkName);
                    if (appName != null) {
                        // The post-increment puts a comma before every match except the first.
                        // With the Wukong and VST packages installed, the value becomes 悟空遥控器,VST,
                        // in the order the package manager lists them. With no match, an empty
                        // string is still reported.
                        if (appConut++ != 0) {
                            apps.append(",");
                        }
                        apps.append(appName);
                    }
                }
                reporter.report("competing", apps.toString());
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Written in the same year:month:day form that isSameDay splits on ':'.
                tray.put("report_competingday", year + ":" + month + ":" + day);
            }
        });
    }

    public static void reportUpdatePopup() {
        // The three update events send the same device string, so only the event name
        // distinguishes popup, start and download.
        reporter.report("update_popup", Build.MANUFACTURER + Build.MODEL);
    }

    public static void reportStartUpdate() {
        reporter.report("start_update", Build.MANUFACTURER + Build.MODEL);
    }

    public static void reportUpdateDownloaded() {
        reporter.report("update_download_successfully", Build.MANUFACTURER + Build.MODEL);
    }

    public static void reportMemory() {
        // Divides the available size by 1024 twice with integer division, so any remainder is
        // dropped before bucketing.
        long romSize = PreCollector.INSTANCE.getRomAvailableSize() / 1024 / 1024;
        // Upper bounds are inclusive: 100 lands in 100M-200M, 250 in 200M-300M, 1024 in 500M-1G,
        // and anything above 3072 in >3G.
        if (romSize < 100) {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + "<100M");
        } else if (romSize <= 200) {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + "100M-200M");
        } else if (romSize <= 300) {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + "200M-300M");
        } else if (romSize <= 500) {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + "300M-500M");
        } else if (romSize <= 1024) {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + "500M-1G");
        } else if (romSize <= 3 * 1024) {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + "1G-3G");
        } else {
            reporter.report("memory", Build.MANUFACTURER + Build.MODEL + ">3G");
        }
    }
}
