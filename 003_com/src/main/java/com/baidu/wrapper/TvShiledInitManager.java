/*
 * Initialises the TVH library once per process and reports the resulting zid, once right away
 * through ReportHelp and at most once per calendar day through Reporter. initTvFh uses
 * double-checked locking on the volatile flag, so concurrent callers run TVH.init only once and
 * later calls return at once.
 */
package com.baidu.wrapper;

import android.content.Context;
import android.util.Log;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.report.ReportHelp;
import com.baidu.tvshield.ac.TVH;

import java.util.Calendar;

public final class TvShiledInitManager {
    private static volatile boolean initialized = false;
    /**
     * Written before the volatile initialized flag, so any thread that sees isInit() return true
     * also sees this time; it stays 0 until then.
     */
    private static long initTime = 0;

    private TvShiledInitManager() {

    }

    public static boolean isInit() {
        return initialized;
    }

    public static long getInitTime() {
        return initTime;
    }

    public static void initTvFh(Context context) {
        if (initialized) {
            return;
        }
        synchronized (TvShiledInitManager.class) {
            if (initialized) {
                return;
            }
            Log.i("ShiledWrapper", "init");
            TVH.init(context, "YOUR_APP_ID", "YOUR_APP_KEY", 1);
            initTime = System.currentTimeMillis();
            String zid = TVH.gzfi(context, null, 1);
            BDLog.i("ShiledWrapper", "zid is " + zid);
            initialized = true;
            ReportHelp.INSTANCE.reportZid(zid);
            reportZidDaily(zid);
        }
    }
    //zid定时上报策略，每天上报一次
    private static void reportZidDaily(String zid) {
        // The stored day of month defaults to 0, which never equals a real day (1 to 31), so the
        // first call always reports; e.g. stored 5 and today 6 reports and stores 6, and a second
        // call on day 6 does nothing.
        final Integer lastZidReportDay = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.DEVICEINFO_REPORT_LAST_DAY_FOR_ZID, 0);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (currentDay != lastZidReportDay) {
            Reporter.getInstance().reportZid(zid);
            SharedPreferenceUtil.INSTANCE.setInt(SharedPreferenceUtil.Type.DEVICEINFO_REPORT_LAST_DAY_FOR_ZID, currentDay);
        }
    }



}
