package stat.lib.core.impl;

import app.report.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import stat.lib.core.config.SdkFlags;
import stat.lib.core.prefs.PrefsHelper;
import stat.lib.core.spi.ForbidListener;

/**
 * The launch guard's state around Sdk.init's launch counting: a stop from an earlier day is lifted
 * (the counters start again), a stop from today stands.
 */
public final class LaunchMonitor {

    /** Told when the guard stops reporting; may be null. */
    public final ForbidListener listener;
    private long lastForbidDay;

    public LaunchMonitor(ForbidListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the day of the last stop (a number such as 20240131) and lifts it when that day is
     * past. Runs before Sdk.init reads the counters.
     */
    public void start() {
        lastForbidDay = PrefsHelper.ready ? PrefsHelper.prefs.getLong("last_forbid_day", 0L) : 0L;
        LogUtil.debug("get LAST_FORBID_TIME[%d]", lastForbidDay);
        isForbiddenToday();
    }

    /**
     * Clears the counters and the day of the last stop.
     */
    public void reset() {
        PrefsHelper.putLong("last_forbid_day", 0L);
        PrefsHelper.putInt("launch_times", 0);
        PrefsHelper.putInt("forbid_times", 0);
    }

    /**
     * False, after lifting the stop (counters cleared, SdkFlags.forbidden off), when the last stop
     * came on an earlier day; true otherwise.
     */
    public synchronized boolean isForbiddenToday() {
        if (lastForbidDay != 0L && today() > lastForbidDay) {
            reset();
            lastForbidDay = 0L;
            SdkFlags.forbidden = false;
            LogUtil.log(5, "forbidden release!");
            return false;
        }
        return true;
    }

    private static long today() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(System.currentTimeMillis()));
    }
}
