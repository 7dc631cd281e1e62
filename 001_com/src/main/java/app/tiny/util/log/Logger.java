package app.tiny.util.log;

import android.util.Log;

/**
 * The plug-in's logger: writes each message to android.util.Log under the caller's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Formats msg with args (String.format, root locale) and logs it at debug level.
     */
    public static void debugf(String tag, String format, Object... args) {
        Log.d(tag, String.format(java.util.Locale.ROOT, format, args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
