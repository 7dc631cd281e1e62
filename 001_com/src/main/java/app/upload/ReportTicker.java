package app.upload;

import app.report.LogUtil;
import app.report.queue.ReportQueue;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The hourly tick of ReportManager: after a random wait below maxDelay minutes, which spreads the
 * clients' uploads, ReportTimerTask loads the cache file for upload.
 */
public class ReportTicker implements Runnable {

    public final ReportQueue reportManager;
    private final int maxDelay;

    public ReportTicker(ReportQueue reportManager, int maxDelay) {
        this.reportManager = reportManager;
        this.maxDelay = maxDelay;
    }

    @Override
    public void run() {
        int delay = maxDelay > 0 ? new Random().nextInt(maxDelay) : 0;
        LogUtil.debug("timer run-delay[%d]min", delay);
        ScheduledExecutorService trigger = Executors.newSingleThreadScheduledExecutor();
        trigger.schedule(new ReportTimerTask(this), delay, TimeUnit.MINUTES);
        // The task already scheduled still runs; the executor ends after it.
        trigger.shutdown();
    }
}
