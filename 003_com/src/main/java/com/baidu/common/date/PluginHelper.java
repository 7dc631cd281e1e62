/*
 * Limits reports per plugin id to 10 per day of month. Each id gets its own SharedPreferences
 * file, which holds the day of the last report and how many reports were made that day.
 */
package com.baidu.common.date;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.common.log.BDLog;

import java.util.Calendar;

public class PluginHelper {
    private static String logTag = "PluginHelper";

    public static boolean needReport(Context context, String pluginId) {

        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(pluginId, Context.MODE_PRIVATE);

        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The default 0 never equals a real day of month (1 to 31), so a plugin's first call
        // always starts a fresh count here.
        if (nowDay != sp.getInt("last_report_day", 0)) {
            BDLog.d(logTag, "it's a fresh day,need report for this plugin:" + pluginId);
            sp.edit().putInt("last_report_day", nowDay).putInt("has_reported_times", 1).apply();
            return true;
        }

        int hasReported = sp.getInt("has_reported_times", 0);
        if (hasReported >= 10) {
            BDLog.d(logTag, "today has reported more than 10 times for this plugin:" + pluginId);
            return false;
        }
        sp.edit().putInt("has_reported_times", hasReported + 1).apply();
        return true;
    }
}
