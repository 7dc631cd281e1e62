/*
 * Single shared controller for the home-page risk scan. Each risk entry gets a scanner in
 * TaskContainer and a ScanDisplay from ProgressController, through init for entry 0 and register
 * for each CheckView. Once the returned count reaches the number of configured risks, work()
 * starts the progress display and runs the scan with a ScanDisplayCallback, which ends the run and
 * calls reportTime. Progress text goes to a weakly held callback. The controller stays subscribed
 * to EventBus from init until stop, so that DNS fix events can trigger recovery.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.fixdns.DnsFixCallBackToMain;
import com.baidu.ned.DnsCheckEntry;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.checkbehavior.ManagedProc;
import com.baidu.roo.liboptmize.checkbehavior.RestoreTask;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.checkitem.CheckConfig;
import com.baidu.roo.liboptmize.checkitem.CheckView;
import com.baidu.roo.liboptmize.checkitem.ScanDisplay;
import com.baidu.roo.liboptmize.fakefixer.DnsFixer;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public enum RiskController {

    /**
     * Only enum constant, so every caller shares one controller and its scan state.
     */
    instance;

    static final String FIRST_TIME = "first";

    /**
     * Read from the usage preferences in work(): true only on the first work() run, and false
     * after that. It is sent with each report.
     */
    public boolean first;

    public interface SetDisplayTextCallback {
        void setDisplayText(String str);
    }

    ProgressController scanProgress = new ProgressController();

    /**
     * Held weakly so the singleton does not keep the display owner alive; when the owner is gone,
     * setDisplayText only logs.
     */
    private WeakReference<SetDisplayTextCallback> weakCallback;
    /**
     * Stamped by work(); ScanDisplayCallback subtracts it to get the scan duration in
     * milliseconds.
     */
    long spendTime = 0L;
    /**
     * Stamped by init and reset; reportQuit measures time on the page from it.
     */
    private long stayTime = 0L;
    /**
     * Set by work() and cleared by endDisplay, so each run posts its result once.
     */
    boolean isEvaluate = true;

    private final Object lock = new Object();

    public void cancel() {
        TaskContainer.instance.releaseScanner();
        scanProgress.cancel();
    }

    /**
     * Joins the titles of risky scanners with "+", e.g. titles A and C build "A+C+", which is
     * trimmed to "A+C". Returns "" if any configured risk has no scanner.
     */
    public String getReportContent() {
        String satisfyContent = "";
        for (int i = 0; i < CheckConfig.getRisks().length; i++) {
            ScanTask scanner =
                    TaskContainer.instance.getScanner(CheckConfig.getRisk(i));
            if (scanner == null) {
                return "";
            }
            if (scanner.isRisk()) {
                satisfyContent += scanner.getRiskTitle() + "+";
            }
        }

        if (satisfyContent.length() == 0) {
            return satisfyContent;
        }
        return satisfyContent.substring(0, satisfyContent.length() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFixDnsChangeEvent(DnsFixCallBackToMain.FixDnsChangeEvent event) {
        synchronized (lock) {
            switch (event.type) {
                case -1:
                    ScanTask scanTask =
                            TaskContainer.instance.getScanner(DnsCheckEntry.class.getName());
                    break;
                case 0:

                    break;
                // Type 1 runs DnsFixer recovery only when the DNS scanner exists and reported a
                // risk.
                case 1:
                    scanTask =
                            TaskContainer.instance.getScanner(DnsCheckEntry.class.getName());

                    if (scanTask != null && scanTask.isRisk()) {
                        RestoreTask fixTask =
                                TaskContainer.instance.getFixer(DnsFixer.class.getName());
                        if (fixTask != null) {
                            fixTask.recover();
                        }
                    }
                    break;
            }
        }
    }

    public void init() {
        if (!EvaluateActivity.isFirstPermitted) {
            // Without prior consent the scanners are cleared, so each CheckView must register
            // again before register() can start the scan.
            TaskContainer.instance.clearScanner();
        }
        ScanDisplay display = scanProgress.getDisplay(CheckConfig.getRisk(0));
        int created =
                TaskContainer.instance.registerScanner(CheckConfig.getRisk(0), display, 0);

        stayTime = System.currentTimeMillis();
        // The isRegistered check stops EventBus from throwing when init runs a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (EvaluateActivity.isFirstPermitted && created == CheckConfig.getRisks().length) {
            work();
        }
    }

    /**
     * Maps the view id to its check entry, attaches the view to that entry's display, and
     * registers a scanner with the entry's timeout.
     */
    public void register(CheckView view) {
        String entry = CheckConfig.getEntry(view.getId());
        ScanDisplay display = scanProgress.getDisplay(entry);

        display.setView(view);

        int created =
                TaskContainer.instance.registerScanner(entry, display, CheckConfig.getTimeout(entry));

        if (!EvaluateActivity.isFirstPermitted && created == CheckConfig.getRisks().length) {
            work();
        }
    }

    public void reportQuit() {
        ReportHelp.INSTANCE.reportQuitHome(first, TimeFormatter.formatTime((System.currentTimeMillis() - stayTime) / 1000L));
    }

    public void reportTime(long timeSp) {
        // Holds durations for risks 1 onward, because risk 0 is skipped. The report reads indices
        // 0 to 5, so at least seven risks must be configured, and the last two are summed into one
        // field.
        long[] spend = new long[CheckConfig.getRisks().length - 1];
        for (int i = 1; i < CheckConfig.getRisks().length; i++) {
            ManagedProc scanTask =
                    TaskContainer.instance.getScanner(CheckConfig.getRisk(i));
            if (scanTask == null) {
                spend[i - 1] = 0;
            } else {
                long takeTime = scanTask.getTakeTime();
                spend[i - 1] = takeTime;
            }
        }

        // Milliseconds are divided by 1000 before formatting, e.g. 2500 ms becomes 2 seconds.
        ReportHelp.INSTANCE.reportHomeDetectTime(TimeFormatter.formatTime(timeSp / 1000L),
                TimeFormatter.formatTime(spend[0] / 1000L),
                TimeFormatter.formatTime(spend[1] / 1000L),
                TimeFormatter.formatTime(spend[2] / 1000L),
                TimeFormatter.formatTime(spend[3] / 1000L),
                TimeFormatter.formatTime((spend[4] +
                        spend[5]) / 1000L), first);
    }

    public void reset() {
        BDLog.i("dove", "reset");
        stayTime = System.currentTimeMillis();
        for (String risk : CheckConfig.getRisks()) {
            scanProgress.getDisplay(risk).reset();
        }
        work();
    }

    /**
     * Messages of 50 characters or more are cut to 47 plus "...", so a 60-character message
     * becomes exactly 50.
     */
    public void setDisplayText(String msg) {
        if (msg.length() >= 50) {
            msg = msg.substring(0, 47) + "...";
        }

        if (weakCallback != null && weakCallback.get() != null) {
            weakCallback.get().setDisplayText(msg);
        } else {
            Log.e("Weaknull", "setDisplayText");
        }
    }

    public void setTextDisplay(SetDisplayTextCallback callback) {
        weakCallback = new WeakReference<>(callback);
    }

    /**
     * Unlike cancel, stop also unsubscribes from EventBus; init subscribes again.
     */
    public void stop() {
        TaskContainer.instance.releaseScanner();
        scanProgress.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Reads and reports the first-run flag, then stores false so later runs report false. The
     * start time is stamped before the scan launches, so the callback can measure the whole run.
     */
    public void work() {
        BDLog.i("dove", "work work work");

        SharedPreferences preferences =
                AppCtxHolder.getContext().getSharedPreferences("usage", Context.MODE_PRIVATE);
        first = preferences.getBoolean(FIRST_TIME, true);
        ReportHelp.INSTANCE.reportOpenHomePage(first);

        preferences.edit().putBoolean(FIRST_TIME, false).apply();
        spendTime = System.currentTimeMillis();
        scanProgress.start();
        isEvaluate = true;
        TaskContainer.instance.runScan(new ScanDisplayCallback(this));
    }
}
