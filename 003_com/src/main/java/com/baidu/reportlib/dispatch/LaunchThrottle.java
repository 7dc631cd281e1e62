/*
 * Counts app launches in shared preferences to detect rapid relaunching, and after two such bursts
 * sets ReportConfig.ready and calls the callback's onStart. All the work happens in the
 * constructor. checkAllowed runs first and clears a forbid that was recorded on an earlier day.
 * The forbid count then decides whether launches are still counted. The counters are stored under
 * launch_times, first_launch_time, forbid_times and last_forbid_day.
 */
package com.baidu.reportlib.dispatch;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.sender.ReportLifecycle;
import com.baidu.reportlib.util.PrefsCache;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LaunchThrottle {
  private final ReportLifecycle callback;
  /**
   * Read once at construction, so checkAllowed always compares against the stored value as it was
   * when this object was built.
   */
  private final long lastForbidDay;

  public LaunchThrottle(ReportLifecycle callback) {
    this.callback = callback;
    this.lastForbidDay = PrefsCache.getLong("last_forbid_day");
    Logger.debug("get LAST_FORBID_TIME[%d]", this.lastForbidDay);
    // Runs before forbid_times is read, so a forbid from an earlier day has already been reset to
    // zero and counting restarts.
    this.checkAllowed();
    int forbidTimes = PrefsCache.getInt("forbid_times");
    Logger.debug("get FORBID_TIMES[%d]", forbidTimes);
    if (forbidTimes >= 2) {
      ReportConfig.ready = true;
      Logger.debug("has forbidden!");
    } else {
      int launchTimes = PrefsCache.getInt("launch_times");
      Logger.debug("get LAUNCH_TIMES[%d]", launchTimes);
      ++launchTimes;
      PrefsCache.putInt("launch_times", launchTimes);
      if (launchTimes == 1) {
        PrefsCache.putLong("first_launch_time", System.currentTimeMillis());
        Logger.debug("set FIRST_LAUNCH_TIME[%d]", System.currentTimeMillis());
      } else {
        long firstTime = PrefsCache.getLong("first_launch_time");
        Logger.debug("get FIRST_LAUNCH_TIME[%d]", firstTime);
        long diff = System.currentTimeMillis() - firstTime;
        Logger.debug("get diff[%d]", diff);
        // Five launches within 60 s of the first count as one burst: the launch count goes back to
        // 0 and forbid_times rises. The second burst stores today's day number and sets ready.
        if (launchTimes >= 5 && diff <= 60000L) {
          PrefsCache.putInt("launch_times", 0);
          Logger.debug("set LAUNCH_TIMES[0]");
          ++forbidTimes;
          PrefsCache.putInt("forbid_times", forbidTimes);
          Logger.debug("set FORBID_TIMES[%d]", forbidTimes);
          if (forbidTimes >= 2) {
            long today = getTodayDate();
            PrefsCache.putLong("last_forbid_day", today);
            ReportConfig.ready = true;
            Logger.debug("report forbiden!");
            Logger.debug("set LAST_FORBID_DAY[%d]", today);
            if (this.callback != null) {
              this.callback.onStart();
            }
          }
        } else {
          // Once a burst has been recorded, a launch more than 60 s after the first clears all
          // counters.
          if (diff > 60000L && forbidTimes > 0) {
            Logger.debug("discontinuous,reset");
            resetCounters();
            return;
          }

          // Each launch widens the window by 15 s. For example, with launchTimes 3 the window is
          // 30 s, so a diff of 31000 ms resets the counters.
          if (launchTimes > 1 && diff > (long)((launchTimes - 1) * 15 * 1000)) {
            Logger.debug("period over %d*15 s，reset", launchTimes - 1);
            resetCounters();
          }
        }

      }
    }
  }

  private static void resetCounters() {
    PrefsCache.putLong("last_forbid_day", 0L);
    PrefsCache.putInt("launch_times", 0);
    PrefsCache.putInt("forbid_times", 0);
  }

  /**
   * Returns today as a yyyyMMdd number, so any later day compares larger.
   */
  private static long getTodayDate() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
    return Long.parseLong(dateFormat.format(System.currentTimeMillis()));
  }

  /**
   * Returns false only when a forbid day is stored and today is later. In that case the counters
   * reset, ready is cleared and onStop is called.
   */
  public final boolean checkAllowed() {
    if (this.lastForbidDay != 0L) {
      long today = getTodayDate();
      long diff = today - this.lastForbidDay;
      if (diff > 0L) {
        resetCounters();
        ReportConfig.ready = false;
        Logger.log(5, "forbidden release!");
        if (this.callback != null) {
          this.callback.onStop();
        }

        return false;
      }
    }

    return true;
  }
}
