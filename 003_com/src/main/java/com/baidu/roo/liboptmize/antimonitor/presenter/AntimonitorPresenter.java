/*
 * Runs an anti-monitoring check over a list of installed apps and a list of check item ids, and
 * reports progress for each item to a weakly held view. startCheck builds an AvpScanTask and runs
 * it on a ThreadManager thread. The task's constructor clears the shared result map, binds the AVP
 * scan service and starts network-environment detection. Its run loop walks the item ids in order:
 * the app-monitoring item blocks on the AVP result queue, the voice-transmission item blocks on
 * the network result queue, and each other item sleeps and is then checked locally. Failed items
 * collect in checkResults, which goes to the view at the end, and the gathered risk text is
 * reported.
 */
package com.baidu.roo.liboptmize.antimonitor.presenter;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.thread.ThreadManager;
import com.baidu.libavp.AvpCallback;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.ned.NetEnvIntentService;
import com.baidu.report.ReportHelp;
import com.baidu.roo.guardfunc.VulnCheckEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.antimonitor.AppPackage;
import com.baidu.roo.liboptmize.antimonitor.view.IAntiMonitorView;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AntimonitorPresenter {

    /**
     * Set by stopWork and polled at the top of each run iteration. It only ends the run while AVP
     * results are still missing and a process is bound; otherwise the loop carries on.
     */
    private volatile boolean stopped = false;

    /**
     * Held weakly so a running check never keeps the view alive; every use reads it once into a
     * local because detachView may null or clear it mid-run.
     */
    private WeakReference<IAntiMonitorView> view;

    /**
     * Synchronized map written by the scan threads and read or cleared by callers; it only holds
     * failed items, so an empty map means all checks passed.
     */
    private Map<Integer, Object> checkResults =
            Collections.synchronizedMap(new HashMap<Integer, Object>());

    /**
     * Returns the live synchronized map, not a copy, so callers see later writes and clears;
     * iterating it requires synchronizing on the map.
     */
    public Map<Integer, Object> getCheckResults() {
        return checkResults;
    }

    public void stopWork() {
        stopped = true;
    }

    public void attachView(IAntiMonitorView view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Precondition: attachView must have been called since the last detachView, because view is
     * used here without a null check. Clearing also discards any results that a running task has
     * gathered.
     */
    public void detachView() {
        view.clear();
        checkResults.clear();
        view = null;
    }

    /**
     * Returns at once; the check runs on a worker thread and reports only through the attached
     * view.
     */
    public void startCheck(List<PackageInfo> infoList, List<Integer> itemIds) {
        ReportHelp.INSTANCE.report("start_anti_monitoring", "start_anti_monitoring");
        ThreadManager.instance.start(new AvpScanTask(infoList, itemIds));
    }

    /**
     * One check run: it binds the AVP scan service and starts network-environment detection in its
     * constructor, then run() walks itemIds in order. Public, so that EventBus may call its
     * subscriber method by reflection from its own package.
     */
    public class AvpScanTask extends AvpCallback.Stub implements Runnable {

        /**
         * Set by the AVP callbacks and reset by TimeoutWatchdog when it starts; the watchdog loops
         * until it sees true.
         */
        volatile boolean finished = false;

        /**
         * APK paths of the given packages, in input order, which are passed to scanFiles once the
         * service connects.
         */
        final List<String> sourceDirs;

        /**
         * Each queue has capacity one and hands a single result from a callback thread to run();
         * put blocks if a second result arrives before the first is taken.
         */
        private ArrayBlockingQueue<Boolean> resultQueue = new ArrayBlockingQueue<>(1);
        private ArrayBlockingQueue<String> netEnvQueue = new ArrayBlockingQueue<>(1);

        /**
         * Set by ScanServiceConnectHandler on connection and null until then, so a stop before
         * connection does not cancel the scan.
         */
        IAvpProcess process;
        private List<AvpScanResult> scanResults;
        private List<Integer> itemIds;

        String tag = AvpScanTask.class.getSimpleName();

        private List<AppPackage> riskApps;
        /**
         * Starts as safe, so the micro-hook item passes if the network event has not been handled
         * yet or its JSON failed before this key was read.
         */
        private boolean dnsSafe = true;
        /**
         * Each risk phrase ends in a comma. It is appended from the EventBus thread and from the
         * run thread, so every access synchronizes on the builder.
         */
        private StringBuilder risks = new StringBuilder();

        public AvpScanTask(List<PackageInfo> appInfos, List<Integer> itemIds) {
            // The map is shared with the presenter, so this drops the results of any earlier run.
            checkResults.clear();
            sourceDirs = new ArrayList<>();
            risks = new StringBuilder();
            for (int i = 0; i < appInfos.size(); i++) {
                sourceDirs.add(appInfos.get(i).applicationInfo.sourceDir);
            }
            // The handler's reach callback starts the file scan with this task as the callback and
            // starts the timeout watchdog.
            ScanServiceConnectHandler connectHandler = new ScanServiceConnectHandler(this,
                    AntimonitorPresenter.this);
            AvpWrapper.getInstance().bindService(connectHandler);
            // Registering before the service starts means a subscriber already exists when the
            // result event is posted.
            registerAndStartNetEnv();
            riskApps = new ArrayList<>();
            this.itemIds = itemIds;
        }

        /**
         * ASYNC mode runs this on an EventBus background thread, so the blocking put does not
         * stall the poster.
         */
        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void messageEventBus(NetEnvIntentService.NetEnvEvent event) {
            // Unregistering at once keeps later network events away from this task.
            EventBus.getDefault().unregister(this);
            StringBuilder strBuilder = new StringBuilder();
            try {
                // A missing key or malformed JSON skips the remaining checks; the exception is
                // swallowed, and any advice built so far is still queued.
                JSONObject info = new JSONObject(event.netEnvInfo);
                JSONObject datas = info.getJSONObject("datas");
                dnsSafe = datas.getBoolean("isNotFakeDNS");
                if (!dnsSafe) {
                    addRisk("DNS存在风险,");
                }
                if (!datas.getBoolean("isWifiEncryption")) {
                    strBuilder.append("建议为当前WIFI设置密码" + "\n\n");
                    addRisk("当前WIFI没有设置密码,");
                }
                if (!datas.getBoolean("isWifiArpSafe") || !datas.getBoolean("isWifiSSLSafe")) {
                    strBuilder.append("建议避免电视支付并关闭摄像头、麦克风、");
                    addRisk("WIFI存在ARP或者SSL攻击,");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The last character of the advice, a trailing newline or list separator, is
                // replaced with a newline. Example: only an open WIFI gives the advice plus two
                // newlines, trimmed to one and given one back.
                if (strBuilder.length() > 0) {
                    netEnvQueue.put(strBuilder.deleteCharAt(strBuilder.length() - 1).toString()
                            + "\n");
                } else {
                    // Queuing an empty string still unblocks run's take, and run treats it as
                    // safe.
                    netEnvQueue.put("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAvpProgress(int total, int current, AvpScanResult vo) {

        }

        @Override
        public void onAvpCancel() {
            finished = true;
        }

        /**
         * Runs after onAvpFinish on both the normal path and the watchdog path; on timeout
         * scanResults is an empty list, so no app is flagged.
         */
        @Override
        public void onAvpEnd(long arg0) {
            finished = true;
            AvpWrapper.getInstance().unregister();
            // If no results were delivered, nothing is put on resultQueue, and awaitAppCheck keeps
            // waiting.
            if (scanResults == null) {
                return;
            }
            for (int i = 0; i < scanResults.size(); i++) {
                AvpScanResult ret = scanResults.get(i);
                // Any result of level 2 or higher marks its app as risky.
                if (ret.getLevel() >= 2) {
                    AppPackage appPackage = new AppPackage(ret.getPkgName(), ret.getLabel());
                    riskApps.add(appPackage);
                }
            }
            try {
                if (!riskApps.isEmpty()) {
                    // The risk list itself is stored as the value for this item.
                    checkResults.put(R.id.ct_monitorapp, riskApps);
                }
                // True means no risky app was found; the put releases awaitAppCheck.
                resultQueue.put(riskApps.isEmpty() ? true : false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAvpFinish(List<AvpScanResult> arg0) {
            // Only stores the list; onAvpEnd does the processing.
            scanResults = arg0;
            finished = true;
        }

        @Override
        public void run() {
            for (int indexItem = 0; indexItem < itemIds.size(); indexItem++) {
                // An early return here skips checkOfResult and the final report.
                if (stopped && scanResults == null && process != null) {
                    try {
                        process.cancel(this);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    IAntiMonitorView current = currentView();
                    if (current != null) {
                        current.start(itemIds.get(indexItem));
                    }
                    // Ids are compared with the view's layout ids; an id that matches neither
                    // queued item falls to the local check.
                    if (itemIds.get(indexItem) == R.id.ct_monitorapp) {
                        awaitAppCheck(itemIds.get(indexItem));
                    } else if (itemIds.get(indexItem) == R.id.ct_voice_transmission) {
                        // Blocks until the EventBus handler has queued its text.
                        String result = netEnvQueue.take();
                        // The view is read again after blocking, since it may have been detached
                        // in the meantime.
                        current = currentView();
                        if (TextUtils.isEmpty(result)) {
                            if (current != null) {
                                current.finish(itemIds.get(indexItem), true);
                            }
                        } else {
                            if (current != null) {
                                current.finish(itemIds.get(indexItem), false);
                            }
                            checkResults.put(itemIds.get(indexItem), result);
                        }
                    } else {
                        // A fixed 2-second pause per local item; the result is only computed and
                        // stored if a view is still attached.
                        Thread.sleep(2000);
                        current = currentView();
                        if (current != null) {
                            final boolean isSafe = checkItem(itemIds.get(indexItem));
                            current.finish(itemIds.get(indexItem), isSafe);
                            if (!isSafe) {
                                // Stores Boolean false for these items, where the other items
                                // store a list or a string.
                                checkResults.put(itemIds.get(indexItem), isSafe);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            IAntiMonitorView current = currentView();
            if (current != null) {
                current.checkOfResult(checkResults);
            }
            // Drops the trailing comma of the last phrase; with no risks, the reported value is
            // "0".
            synchronized (risks) {
                if (risks.length() > 0) {
                    ReportHelp.INSTANCE.report("result_anti_monitoring",
                            risks.deleteCharAt(risks.length() - 1).toString());
                } else {
                    ReportHelp.INSTANCE.report("result_anti_monitoring", "0");
                }
            }
        }

        /**
         * Called from ScanServiceConnectHandler after scanFiles, whether or not the call
         * succeeded.
         */
        final void startTimeoutWatch() {
            ThreadManager.instance.start(new TimeoutWatchdog(this));
        }

        /**
         * Reads the field once, so a concurrent detachView cannot set it to null between the check
         * and the use.
         */
        private IAntiMonitorView currentView() {
            WeakReference<IAntiMonitorView> ref = view;
            return ref == null ? null : ref.get();
        }

        private void addRisk(String risk) {
            synchronized (risks) {
                risks.append(risk);
            }
        }

        // Waits for the AVP scan result and shows it for at least 2 seconds
        private void awaitAppCheck(int id) {
            // Example: if the result arrives after 500 ms, the thread sleeps 1500 ms more; at 2000
            // ms or later it does not sleep.
            try {
                final long start = System.currentTimeMillis();
                final boolean isSafe = resultQueue.take();
                final long cost = System.currentTimeMillis() - start;
                if (cost < 2000) {
                    Thread.sleep(2000 - cost);
                }
                IAntiMonitorView current = currentView();
                if (current != null) {
                    current.finish(id, isSafe);
                }
                if (!isSafe) {
                    addRisk("存在具有麦克风权限的风险应用,");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void registerAndStartNetEnv() {
            EventBus.getDefault().register(this);
            NetEnvDetectService.startService(AppCtxHolder.getContext());
        }

        /**
         * Only the voice-hole and micro-hook ids are handled; any other id comes back as unsafe.
         */
        private boolean checkItem(int resId) {
            boolean isSafe = false;
            if (resId == R.id.ct_voice_hole) {
                ScanTask scanTask = TaskContainer.instance.getScanner(
                        VulnCheckEntry.class.getName());
                // A missing scanner counts as safe.
                isSafe = scanTask == null || !scanTask.isRisk();
                if (!isSafe) {
                    addRisk("存在漏洞风险,");
                }
            } else if (resId == R.id.ct_micro_hook) {
                isSafe = dnsSafe;
            }
            return isSafe;
        }
    }
}
