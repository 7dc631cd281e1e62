/*
 * Turns a duration in seconds into a zero-padded hours:minutes:seconds string.
 */
package com.baidu.roosdk.utils;

import java.util.Locale;

/**
 * <p/>
 * <定义一个时间处理的相关类></p>
 */

public final class TimeFormatter {

    /**
     * 格式化时长
     *
     * @param duration 单位是s
     */
    public static String formatDuration(long duration) {
        // For 3725 s this gives 1 h, 125 s left over so 2 min, and 5 s, which prints "01:02:05";
        // more than 99 hours prints wider.
        int durationHour = (int) (duration / 3600);
        int durationMin = (int) (duration % 3600 / 60);
        int durationSecond = (int) (duration % 60);
        return String.format(Locale.getDefault(),
                "%02d:%02d:%02d", durationHour,
                durationMin, durationSecond);
    }
}
