package app.report;

import android.util.Log;

import java.util.Locale;

import stat.lib.core.config.SdkFlags;

/**
 * The report SDK's log, under the tag "report". It writes only while enabled (Sdk.init sets it from
 * the debug flag) and only at levels of SdkFlags.logLevel and above (android.util.Log priorities).
 */
public final class LogUtil {

    private static final String TAG = "report";

    /** Off until Sdk.init turns it on for a debug run. */
    public static volatile boolean enabled;

    private LogUtil() {
    }

    /**
     * Writes msg at level (Log.VERBOSE to Log.ERROR); other levels are dropped.
     */
    public static void log(int level, String msg) {
        if (!enabled || level < SdkFlags.logLevel || level < Log.VERBOSE || level > Log.ERROR) {
            return;
        }
        Log.println(level, TAG, String.valueOf(msg));
    }

    /** Logs the SDK's start-up settings. */
    public static void start(String format, Object... args) {
        logf(Log.INFO, format, args);
    }

    public static void debug(String format, Object... args) {
        logf(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        logf(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        logf(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        logf(Log.ERROR, format, args);
    }

    private static void logf(int level, String format, Object... args) {
        if (!enabled) {
            return;
        }
        log(level, String.format(Locale.ROOT, format, args));
    }
}
