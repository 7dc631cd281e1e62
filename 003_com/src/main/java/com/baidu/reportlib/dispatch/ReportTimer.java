/*
 * Periodic tick scheduled by ReportManager. Each run gets a delay from
 * RandomUtils.randomBelow(maxDelay) and schedules a FlushTask after that many minutes on a new
 * one-shot scheduler.
 */
package com.baidu.reportlib.dispatch;

import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.sender.ReportSender;
import com.baidu.reportlib.util.RandomUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ReportTimer implements Runnable {
  final ReportSender reporter;
  private final int maxDelay;

  ReportTimer(ReportSender reporter, int maxDelay) {
    this.reporter = reporter;
    this.maxDelay = maxDelay;
  }

  @Override
  public final void run() {
    int delay = RandomUtils.randomBelow(this.maxDelay);
    Logger.debug("timer run-delay[%d]min", delay);
    ScheduledExecutorService trigger = Executors.newSingleThreadScheduledExecutor();
    trigger.schedule(new FlushTask(this), (long)delay, TimeUnit.MINUTES);
    // By default, shutdown still lets the already scheduled delayed task run, and the scheduler's
    // thread ends after it.
    trigger.shutdown();
  }
}
