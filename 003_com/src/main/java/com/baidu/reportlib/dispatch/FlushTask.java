/*
 * Delayed job from ReportTimer that calls setWifiOnly(false) on the timer's reporter, which
 * ReportManager turns into storage.setEnabled(false).
 */
package com.baidu.reportlib.dispatch;

import com.baidu.reportlib.core.Logger;

final class FlushTask implements Runnable {
  final ReportTimer timer;

  FlushTask(ReportTimer timer) {
    this.timer = timer;
  }

  @Override
  public final void run() {
    Logger.log(3, "timer run-begin");
    this.timer.reporter.setWifiOnly(false);
    Logger.log(3, "timer run-end");
  }
}
