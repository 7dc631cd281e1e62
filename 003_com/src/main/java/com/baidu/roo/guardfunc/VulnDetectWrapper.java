/*
 * Static entry point that runs vulnerability scans on one background thread and collects one
 * result per vulnerability. init keeps a weak Context, loads the saved switch and whether a rescan
 * is due, and starts CloudSwitchQuery. scan submits a ScanRunnable, which parks itself until that
 * query finishes, then checks three gates before running the optional native scan and
 * JavaVulnDetecter.detect. Results arrive through callBack as JSON, are parsed into Items,
 * appended to the shared list and forwarded as progress; at the end the result string is reported
 * and SvcService is stopped.
 */
package com.baidu.roo.guardfunc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.thread.ThreadManager;
import com.baidu.report.ReportHelp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *系统漏洞检测入口
 */
public final class VulnDetectWrapper {

    private VulnDetectWrapper() {
    }
    /**
     * 检查结果项
     */
    public static class Item {
        public static final int RET_VULNERABLE = 1;
        public static final int RET_FIXED = -1;
        public static final int RET_UNKNOW_VULN = -2;
        public int seq;
        int risk;

        String cve;
        String type;
        String date;
        String desc;
        /**
         * Starts as RET_UNKNOW_VULN and is overwritten by parseItem only when the JSON has a
         * "result" key.
         */
        int result = -2;

        public String getCve() {
            return cve;
        }

        public String getDate() {
            return date;
        }

        public String getDesc() {
            return desc;
        }

        public int getResult( ) {
            return result;
        }

        public int getRisk( ) {
            return risk;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "cve : " + cve + " seq : " + seq + " risk : " + risk + " type : " + type + " date : " + date + " desc : "
                    + desc + " result : " + result;
        }
    }
    /**
     * Cleared at the start of each run and appended to by callBack; the same list object is handed
     * to onEnd, so a later run clears what a callback may still hold.
     */
    private static List<Item> items = new ArrayList<Item>();
    /**
     * ScanRunnable checks these gates in the order cloudSwitch, globalSwitch, scanEnabled; force
     * bypasses the last two but never cloudSwitch.
     */
    private static volatile boolean globalSwitch = true;
    private static volatile boolean scanEnabled = true;
    static volatile boolean cloudSwitch = true;
    private static volatile boolean fullScan = false;
    /**
     * queryFinished starts false, so every scan submitted before CloudSwitchQuery ends is parked;
     * pendingScan holds only the most recent parked run.
     */
    static AtomicBoolean queryFinished = new AtomicBoolean(false);
    static AtomicBoolean scanPending = new AtomicBoolean(false);
    /**
     * A single thread means scans, including a resubmitted pending scan, never overlap.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Held weakly so the wrapper does not keep the callback alive; a null callback passed to scan
     * keeps the previous one.
     */
    private static WeakReference<FuncCallback> callbackRef = new WeakReference<FuncCallback>(null);
    /**
     * Total step count passed to onProgress: 48 for a full scan with the native pass, 35
     * otherwise.
     */
    private static int maxProgress = 48;
    private static volatile int progress = 0;
    private static volatile SharedPreferences prefs;
    static WeakReference<Context> contextRef;
    static volatile ScanRunnable pendingScan;
    private static Runnable cloudQueryTask = new CloudSwitchQuery();

    private static native int scan();

    public native static String getVulnDetail(String vulnName);

    /**
     * 白盒函数调用
     * 
     * @param classname 类名
     * @param funcname 函数名
     */
    public native static void callWhiteBoxFunc(String classname, String funcname);

    public static void callBack(String info) {
        Log.i("aiguardinfo", info);
        FuncCallback cb = callbackRef.get();
        // progress is pre-incremented, so the first item reports 1 of maxProgress; the item is
        // stored even when no callback is registered or parsing failed partway.
        Item item = parseItem(info);
        items.add(item);
        if (cb != null) {
            cb.onProgress(++progress, maxProgress, item);
        }
    }

    /**
     * 开关
     * @param context
     * @param switch_of_func
     */
    public static void enable(Context context, boolean switch_of_func) {
        // Takes effect in memory at once and is also persisted, so the next init restores it.
        globalSwitch = switch_of_func;
        synchronized (VulnDetectWrapper.class) {
            if (null == prefs) {
                prefs = context.getSharedPreferences("vulndetectwrapper", Context.MODE_PRIVATE);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (null != editor) {
            editor.putBoolean("vulndetectswitch", switch_of_func);
            editor.apply();
        }
    }

    // starts the cloud switch query in the background
    public static void init(Context context) {
        // Only the first call that finds prefs null loads the stored switch, computes scanEnabled
        // and starts the cloud query; later calls only replace contextRef.
        contextRef = new WeakReference<Context>(context);
        if (prefs == null) {
            synchronized (VulnDetectWrapper.class) {
                if (prefs == null && contextRef.get() != null) {
                    prefs =
                            contextRef.get().getSharedPreferences("vulndetectwrapper", Context.MODE_PRIVATE);
                    if (prefs != null) {
                        globalSwitch = prefs.getBoolean("vulndetectswitch", true);
                        scanEnabled = needsScan();
                    }
                    ThreadManager.instance.start(cloudQueryTask);
                }
            }
        }
    }

    /**
     * Records a completed scan, so needsScan returns false until the system version changes; it
     * also blocks non-forced scans for the rest of this process.
     */
    private static void markScanSuccess() {
        if (prefs != null) {
            prefs.edit().putBoolean("success_scaned", true).apply();
            scanEnabled = false;
        }
    }

    /**
     * Trace: never scanned gives true. Scanned with no stored version stores the current one and
     * gives false. Scanned with a different stored version stores the new one, clears
     * success_scaned and gives true. Same version gives false, and so does a missing prefs.
     */
    private static boolean needsScan() {
        if (null == prefs) {
            return false;
        }
        boolean be_scaned = prefs.getBoolean("success_scaned", false);
        if (be_scaned == false) {
            return true;
        } else {
            final String last = prefs.getString("last_update_version", null);
            final String cur_sys_version = Utils.getSystemVersion();
            if (null == last) {
                prefs.edit().putString("last_update_version", cur_sys_version).apply();
            } else {
                if (!last.equals(cur_sys_version)) {
                    prefs.edit().putString("last_update_version", cur_sys_version).apply();
                    prefs.edit().putBoolean("success_scaned", false).apply();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * fullScan is a shared static, so another scan call made before this run starts changes what
     * this run does.
     */
    public static void scan(FuncCallback callback, boolean need_whitebox) {
        if (callback != null) {
            callbackRef = new WeakReference<FuncCallback>(callback);
        }
        fullScan = need_whitebox;
        executor.submit(new ScanRunnable(false));

    }

    static class ScanRunnable implements Runnable {
        ScanRunnable(boolean forcescan) {
            force = forcescan;
        }

        volatile boolean force;

        @Override
        public void run() {
            // Before the cloud query finishes, the run is parked rather than queued, and
            // CloudSwitchQuery resubmits pendingScan once; each parked run replaces the previous
            // one.
            if (!queryFinished.get()) {
                scanPending.set(true);
                pendingScan = this;
                Log.w("vulndetectwrapper", "query had not finished, pending this scan");
                return;
            }
            // Thrown on the executor thread, where the Future returned by submit captures it, so
            // the caller of scan does not see it.
            if (null == prefs) {
                throw new IllegalStateException("the instance had not init !");
            }
            // Error codes sent to the callback: -1 cloud switch off, -2 global switch off, -3
            // already scanned for this system version.
            if (!cloudSwitch) {
                Log.w("vulndetectwrapper", "cloud switch is false!");
                FuncCallback cb = callbackRef.get();
                if (cb != null) {
                    cb.onError(-1);
                }
                return;
            }
            if (!force && !globalSwitch) {
                Log.w("vulndetectwrapper", "global switch is false!");
                FuncCallback cb = callbackRef.get();
                if (cb != null) {
                    cb.onError(-2);
                }
                return;
            }
            if (!force && !scanEnabled) {
                Log.w("vulndetectwrapper", "enable is false!");
                FuncCallback cb = callbackRef.get();
                if (cb != null) {
                    cb.onError(-3);
                }
                return;
            }

            // Reset before onBegin, so progress counts from 1 for this run.
            items.clear();
            progress = 0;
            FuncCallback cb = callbackRef.get();
            if (cb != null) {
                cb.onBegin();
            }

            // A full scan adds the synchronous native pass before the Java detectors, which raises
            // the expected step count from 35 to 48.
            if (fullScan) {
                VulnDetectWrapper.scan();
                maxProgress = 48;
            } else {
                maxProgress = 35;
            }
            ReportHelp.INSTANCE.reportStartVulnerability();
            long startTime = System.currentTimeMillis();
            JavaVulnDetecter.detect();
            long endTime = System.currentTimeMillis();
            long costTime = endTime - startTime;
            // costTime is in milliseconds, and integer division gives whole seconds; for example,
            // 2500 ms becomes 2.
            ReportHelp.INSTANCE.reportVulnerabilityTime(TimeFormatter.formatTime(costTime / 1000));
            // Marked before onEnd, so a forced run also clears scanEnabled.
            markScanSuccess();
            ReportHelp.INSTANCE.reportVulnerabilityResult(buildResultString(items));
            if (cb != null) {
                cb.onEnd(items);
            }
            // Stops SvcService in the context's own package, but only if the weak context is still
            // alive.
            if (contextRef != null && contextRef.get() != null) {
                Intent i1 = new Intent();
                i1.setComponent(new ComponentName(contextRef.get().getPackageName(), SvcService.class.getName()));
                contextRef.get().stopService(i1);
            }
        }
    }

    /**
     * Keeps only vulnerable items, as cve+risk joined by ";" with the trailing ";" dropped. For
     * example, A (risk 3, vulnerable), B (fixed) and C (risk 1, vulnerable) give "A+3;C+1", and no
     * vulnerable items give "".
     */
    private static String buildResultString(List<Item> items) {
        StringBuilder builder = new StringBuilder();
        for (Item item : items) {
            if (item.getResult() == Item.RET_VULNERABLE) {
                builder.append(item.cve);
                builder.append("+");
                builder.append(item.risk);
                builder.append(";");
            }
        }
        if (builder.length() == 0) {
            return "";
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Works like the two-argument scan, except that ignoreenable becomes force, which skips the
     * globalSwitch and scanEnabled gates but not cloudSwitch.
     */
    public static void scan(FuncCallback callback, boolean need_whitebox, boolean ignoreenable) {
        if (callback != null) {
            callbackRef = new WeakReference<FuncCallback>(callback);
        }
        fullScan = need_whitebox;
        executor.submit(new ScanRunnable(ignoreenable));

    }

    /**
     * getString and getInt throw on a missing key. A failure leaves that field and all later ones
     * at their defaults (null, 0, result -2), and the partial Item is still returned.
     */
    private static Item parseItem(String jsonStr) {
        Item item = new Item();
        JSONObject jobj;
        try {
            jobj = new JSONObject(jsonStr);
            item.cve = jobj.getString("cve");
            item.seq = jobj.getInt("seq");
            item.risk = jobj.getInt("risk");

            item.type = jobj.getString("type");
            item.date = jobj.getString("date");
            item.desc = jobj.getString("desc");

            if (jobj.has("result")) {
                item.result = jobj.getInt("result");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
