/*
 * Throttles repeated actions by keeping, per subsystem and statistic, the time of the last
 * recorded event in MMKV storage. init must run before record and test. test only reads, so
 * callers call record to start each new window.
 */
package com.baidu.common.ratelimiter;

import android.content.Context;

import com.baidu.common.log.BDLog;
import com.baidu.common.mmkv.MMKVWrapper;

public class RateLimiter {
    public static final String TAG = "RateLimiter";

    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long ONE_WEEK = ONE_DAY * 7;

    private static volatile Context appContext;

    private RateLimiter() {

    }

    public static void init(Context ctx) {
        if (appContext == null) {
            appContext = ctx;
            MMKVWrapper.init(ctx);
        }
    }

    public static void record(String subSystem, String statistic) {
        MMKVWrapper.putLong(subSystem, statistic, System.currentTimeMillis());
    }

    public static boolean test(String subSystem, String statistic, long timeInterval) {
        Long currentTime = System.currentTimeMillis();
        Long oldTime = MMKVWrapper.getLong(subSystem, statistic, -1L);
        // -1 marks a key that was never recorded. For example, with a record at 1,000,000 ms, a
        // test at 1,030,000 and an interval of ONE_MINUTE, 30,000 ≤ 60,000, so the result is
        // false; abs also blocks when the clock has moved backwards.
        if (oldTime != -1L && Math.abs(currentTime.longValue() - oldTime.longValue()) <= timeInterval) {
            BDLog.i(TAG, "exceed access frequently limit, old time : " + +oldTime + ", new time : " + currentTime);
            return false;
        }
        return true;
    }

}
