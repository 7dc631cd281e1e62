package com.baidu.common.formatter;

import java.util.Locale;

/**
 * Formats a duration for display and reports.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Formats a number of seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long seconds) {
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
