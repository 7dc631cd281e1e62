/*
 * Static entry point that configures the reporting core and passes events to a ReportManager
 * queue. All state lives in one ReportConfig, created when the class loads, and in static SdkFlags
 * fields that init fills in. init must run once before send, flush or sendWithCallback, each of
 * which throws a RuntimeException otherwise. setUploadConfig has to come before init for its
 * values to be read. init also counts rapid launches in PrefsHelper, which can set
 * SdkFlags.forbidden, and it ends by starting a ReportWorker thread on the queue's storage.
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import stat.lib.core.api.ApiConfig;
import app.report.worker.ReportWorker;
import app.report.ReportPayload;
import app.report.LogUtil;
import stat.lib.core.base.ReportConfig;
import app.report.ReportStorage;
import app.report.service.IntentSender;
import stat.lib.core.config.SdkFlags;
import stat.lib.core.impl.LaunchMonitor;
import app.upload.ReportManager;
import stat.lib.core.prefs.PrefsHelper;
import stat.lib.core.spi.ForbidListener;
import app.report.queue.ReportQueue;
import stat.lib.core.spi.ReportSink;

public final class Sdk {
    /**
     * Set only at the very end of init, so the other methods see it as true only after setup is
     * complete.
     */
    public static volatile boolean initialized;
    /**
     * The single configuration object; the methods cast it to ReportConfig or ApiConfig as needed.
     */
    public static final ReportSink reporter;

    public static void init(
            final Context context,
            final String deviceId,
            final String product,
            final String version,
            final String supply,
            boolean debug) {
        if (initialized) {
            return;
        }
        boolean debugEnabled = SdkFlags.testMode || SdkFlags.debugMode || debug;
        ReportConfig config = (ReportConfig) reporter;
        config.deviceId = deviceId;
        config.version = version;
        config.context = context;
        // An empty or null device id is stored as "" and logged at level 5.
        if (TextUtils.isEmpty(deviceId)) {
            config.deviceId = "";
            LogUtil.log(5, "invalid device_id");
        }
        // Debug mode takes the built-in debug address. Otherwise config.reportUrl is used, falling
        // back to the built-in default when it is empty. Whichever is chosen is Base64-decoded
        // with flag 2 (NO_WRAP), so setUploadConfig must supply encoded text.
        String url = new String(Base64.decode(SdkFlags.debugMode ? "aHR0cDovLzEwLjE1MS4xOTkuMjc6ODA4OC9hcGkvcmVwb3J0"
                : TextUtils.isEmpty(config.reportUrl) ? "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ=" : config.reportUrl,
                2));
        // The system property roo.report.server (a plain URL), when set, replaces the collector's
        // URL, so that runs and tests talk to a local collector.
        String server = System.getProperty("roo.report.server");
        if (!TextUtils.isEmpty(server)) {
            url = server;
        }
        String info = ReportPayload.buildUrl(product, version, supply, -1);
        byte[] key = ReportConfig.key;
        SdkFlags.debug = debugEnabled;
        SdkFlags.logLevel = 3;
        SdkFlags.baseUrl = url;
        SdkFlags.key = key;
        SdkFlags.urlSuffix = info;
        // baseInfo is kept as a string. send and sendWithCallback parse a fresh JSONObject from it
        // on every call, so nothing they do changes the stored copy.
        JSONObject object = new JSONObject();
        try {
            object.put("product", product);
            object.put("version", version);
            object.put("supply", supply);
            object.put("m", Build.BRAND + " " + Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.baseInfo = object.toString();
        LogUtil.enabled = SdkFlags.debug;
        // Must come before the launch counters below are read; while PrefsHelper.ready is false,
        // each counter reads as 0.
        PrefsHelper.init(context, true);
        // The queue writes to config.cacheDir when it is set, otherwise to the context's cache
        // directory.
        config.queue = new ReportManager(context,
                TextUtils.isEmpty(config.cacheDir) ? context.getCacheDir().getAbsoluteFile() : new File(config.cacheDir));
        LaunchMonitor monitor = new LaunchMonitor(null);
        config.monitor = monitor;
        if (SdkFlags.launchGuardEnabled) {
            monitor.start();
            // Repeated rapid launches (5 within a minute) count as a forbid; two forbids disable reporting
            int forbidTimes;
            if (PrefsHelper.ready) {
                forbidTimes = PrefsHelper.prefs.getInt("forbid_times", 0);
            } else {
                forbidTimes = 0;
            }
            LogUtil.debug("get FORBID_TIMES[%d]", forbidTimes);
            if (forbidTimes >= 2) {
                SdkFlags.forbidden = true;
                LogUtil.debug("has forbidden!");
            } else {
                int launchTimes;
                if (PrefsHelper.ready) {
                    launchTimes = PrefsHelper.prefs.getInt("launch_times", 0);
                } else {
                    launchTimes = 0;
                }
                LogUtil.debug("get LAUNCH_TIMES[%d]", launchTimes);
                // Example: on a fifth launch 40,000 ms after the first, launches is 5 and diff is
                // 60,000 or less. launch_times is reset to 0 and forbid_times rises by one;
                // reaching 2 sets forbidden.
                int launches = launchTimes + 1;
                PrefsHelper.putInt("launch_times", launches);
                // Only the first launch of a run records its start time. Later launches measure
                // diff from that time.
                if (launches == 1) {
                    PrefsHelper.putLong("first_launch_time", System.currentTimeMillis());
                    LogUtil.debug("set FIRST_LAUNCH_TIME[%d]", System.currentTimeMillis());
                } else {
                    long firstLaunch = 0L;
                    if (PrefsHelper.ready) {
                        firstLaunch = PrefsHelper.prefs.getLong("first_launch_time", 0L);
                    }
                    LogUtil.debug("get FIRST_LAUNCH_TIME[%d]", firstLaunch);
                    long diff = System.currentTimeMillis() - firstLaunch;
                    LogUtil.debug("get diff[%d]", diff);
                    if (launches >= 5 && diff <= 60000L) {
                        PrefsHelper.putInt("launch_times", 0);
                        LogUtil.debug("set LAUNCH_TIMES[0]");
                        int newForbidTimes = forbidTimes + 1;
                        PrefsHelper.putInt("forbid_times", newForbidTimes);
                        LogUtil.debug("set FORBID_TIMES[%d]", newForbidTimes);
                        if (newForbidTimes >= 2) {
                            // The current day is formatted as eight digits in the order year,
                            // month, day and parsed into a long.
                            long day = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                                    .format(System.currentTimeMillis()));
                            PrefsHelper.putLong("last_forbid_day", day);
                            SdkFlags.forbidden = true;
                            LogUtil.debug("report forbiden!");
                            LogUtil.debug("set LAST_FORBID_DAY[%d]", day);
                            ForbidListener listener = monitor.listener;
                            if (listener != null) {
                                listener.onForbidden();
                            }
                        }
                    } else if (diff > 60000L && forbidTimes > 0) {
                        LogUtil.debug("discontinuous,reset");
                        monitor.reset();
                    } else if (launches > 1) {
                        int periods = launches - 1;
                        // Example: a third launch 31,000 ms after the first gives periods 2.
                        // 31,000 exceeds 30,000, so monitor.reset() is called.
                        if (diff > periods * 15000) {
                            LogUtil.debug("period over %d*15 s\uff0creset", periods);
                            monitor.reset();
                        }
                    }
                }
            }
        }
        // Clears the storage's loaded flag, then runs a ReportWorker on its own thread with that
        // storage.
        ReportStorage storage = (ReportStorage) ((ReportManager) config.queue).storage;
        storage.loaded = false;
        new Thread(new ReportWorker(storage, true)).start();
        initialized = true;
    }

    /**
     * Reads deviceId, version and context as set by init, so it must be called after init. Sends
     * the product id, key, device id and app version as intent extras.
     */
    public static void broadcastProductInfo(final String productId, final String productKey) {
        ReportConfig config = (ReportConfig) reporter;
        SdkFlags.useDefaultProduct = false;
        Intent intent = new Intent();
        intent.putExtra("pid", productId);
        intent.putExtra("ps", productKey);
        intent.putExtra("did", config.deviceId);
        intent.putExtra("appver", config.version);
        IntentSender.send(config.context, intent);
    }

    /**
     * Disabled configs drop the event silently. Submission errors are printed and swallowed, so
     * the caller gets no failure signal.
     */
    public static void send(final int eventId, final Map<String, String> params) {
        if (!initialized) {
            throw new RuntimeException("call init first");
        }
        ReportConfig config = (ReportConfig) reporter;
        if (!config.isDisabled()) {
            try {
                ReportQueue queue = config.queue;
                JSONObject object = new JSONObject(config.baseInfo);
                ((ReportManager) queue).submit(eventId, object, params, false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues an empty string with the flag true on the ReportManager, unless the config is
     * disabled.
     */
    public static void flush() {
        if (!initialized) {
            throw new RuntimeException("call init first");
        }
        ApiConfig config = (ApiConfig) reporter;
        if (!config.isDisabled()) {
            ReportManager manager = (ReportManager) config.queue;
            LogUtil.log(3, "submit_string");
            manager.enqueue("", true, null);
        }
    }

    /**
     * Same as send, except that it passes true and the callback to submit.
     */
    public static void sendWithCallback(final int eventId, final Map<String, String> params, ReportCallback callback) {
        if (!initialized) {
            throw new RuntimeException("call init first");
        }
        ReportConfig config = (ReportConfig) reporter;
        if (!config.isDisabled()) {
            try {
                ReportQueue queue = config.queue;
                JSONObject object = new JSONObject(config.baseInfo);
                ((ReportManager) queue).submit(eventId, object, params, true, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the values; init reads them, so this call has no effect once init has run.
     */
    public static void setUploadConfig(String url, String cacheDir) {
        ApiConfig config = (ApiConfig) reporter;
        config.reportUrl = url;
        config.cacheDir = cacheDir;
    }

    static {
        // Runs when the class loads, so reporter exists before any method, setUploadConfig
        // included, is called.
        reporter = new ReportConfig();
    }
}
