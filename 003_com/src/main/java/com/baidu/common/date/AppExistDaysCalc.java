/*
 * Counts the days the app has existed, with the first day as 1. The first call with no stored
 * install time saves the current time and returns 1. Later calls measure from that time to now.
 */
package com.baidu.common.date;

import com.baidu.common.file.SharedPreferenceUtil;

import java.util.Calendar;

public final class AppExistDaysCalc {
    private AppExistDaysCalc() {
    }

    /**
     * Takes whole 24-hour periods plus one, then adds one more if the start plus those days lands
     * on another day of month than now. For example, 23:00 to 01:00 the next day gives 0 periods,
     * so 1, and the day mismatch makes it 2.
     */
    private static int countDaysBetween(long startDate, long endDate) {
        int days = (int) (((long) endDate - startDate) / (1000 * 60 * 60 * 24L));
        Calendar endThis = Calendar.getInstance();
        endThis.setTimeInMillis(endDate);
        Calendar end = Calendar.getInstance();
        days = days > 0 ? days + 1 : 1;
        end.setTimeInMillis(startDate + (days - 1) * 86400000L);
        if (endThis.get(Calendar.DAY_OF_MONTH) != end.get(Calendar.DAY_OF_MONTH)) {
            days = days + 1;
        }
        return days;
    }

    public static int getDays() {
        Long firstInstallAppTime = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FIRST_INSTALL_APP_TIME, 0L);
        if (firstInstallAppTime == 0L) {
            SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.FIRST_INSTALL_APP_TIME, System.currentTimeMillis());
            return 1;
        }
        return countDaysBetween(firstInstallAppTime, System.currentTimeMillis());
    }
}
