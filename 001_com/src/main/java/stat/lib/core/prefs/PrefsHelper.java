package stat.lib.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.tiny.util.boot.Bootstrap;

/**
 * The report SDK's own preferences (the launch guard's counters).
 */
public final class PrefsHelper {

    /** True once init opened the preferences. */
    public static volatile boolean ready;
    /** The preferences; null before init. */
    public static SharedPreferences prefs;

    private PrefsHelper() {
    }

    /**
     * Opens the preferences once: per process ("&lt;process&gt;_SP") when perProcess is true and
     * the process name is known, else "report_sp_data". Later calls do nothing.
     */
    public static synchronized void init(Context context, boolean perProcess) {
        if (ready) {
            return;
        }
        Bootstrap.init(context);
        String process = perProcess ? Bootstrap.getProcessName() : "";
        String name = TextUtils.isEmpty(process) ? "report_sp_data" : process + "_SP";
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        ready = true;
    }

    public static void putInt(String key, int value) {
        SharedPreferences p = prefs;
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        SharedPreferences p = prefs;
        if (p != null) {
            p.edit().putLong(key, value).apply();
        }
    }
}
