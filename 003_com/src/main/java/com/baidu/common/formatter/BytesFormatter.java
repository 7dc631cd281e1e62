package com.baidu.common.formatter;

import java.util.Locale;

/**
 * Formats a byte count for display: whole bytes below 1 KB, else KB, MB or GB with one decimal.
 */
public final class BytesFormatter {

    private static final String[] UNITS = {"KB", "MB", "GB"};

    private BytesFormatter() {
    }

    public static String formatByteSize(double bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%dB", (long) Math.max(0, bytes));
        }
        double value = bytes / 1024;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
