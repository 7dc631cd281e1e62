/*
 * Static logging gate. Nothing is printed unless enabled is set, and messages go to
 * android.util.Log under the tag "report" at the matching level. Levels other than the five
 * handled are dropped. debug and warn run String.format before the check, so formatting happens
 * even when logging is off.
 */
package com.baidu.reportlib.core;

public final class Logger {

    /**
     * BaseReporter.init copies ReportConfig.logEnabled into this field.
     */
    public static boolean enabled;

    public static void debug(String format, Object... args) {
        log(android.util.Log.DEBUG, String.format(format, args));
    }

    public static void warn(String format, Object... args) {
        log(android.util.Log.WARN, String.format(format, args));
    }

    public static void log(int level, String message) {
        if (enabled) {
            switch (level) {
                case android.util.Log.VERBOSE:
                    android.util.Log.v("report", message);
                    break;
                case android.util.Log.DEBUG:
                    android.util.Log.d("report", message);
                    break;
                case android.util.Log.INFO:
                    android.util.Log.i("report", message);
                    break;
                case android.util.Log.WARN:
                    android.util.Log.w("report", message);
                    break;
                case android.util.Log.ERROR:
                    android.util.Log.e("report", message);
                    break;
            }
        }
    }
}
