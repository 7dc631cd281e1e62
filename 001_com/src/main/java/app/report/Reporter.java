/*
 * Sends coded events through a ReportApi, adding app and device data gathered at startup, and
 * throttles some of them using timestamps kept in inter-process storage. init must run first: it
 * fills the shared commonParams map, sets the upload URL on Sdk, initializes the ReportApi,
 * registers a connectivity receiver and starts an hourly task. The report methods depend on prefs
 * and reportApi, which are only set there. Each report passes through buildParams. It then goes
 * either to reportWithFrequencyLimit, which allows one send per interval, or to
 * reportWithCountLimit, which allows a capped number of sends per interval.
 */
package app.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.tiny.util.DeviceUtils;
import app.tiny.util.NetworkUtils;
import app.tiny.util.log.Logger;
import app.tiny.util.boot.Bootstrap;
import app.sdk.Sdk;

import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.plugin.PluginFlags;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class Reporter {
    private static final String TAG = "Reporter";
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final Reporter instance = new Reporter();
    /**
     * Assigned in init. Holds per-event throttling records, keyed by the event code as a string.
     */
    private static InterProcessStorage prefs;
    /**
     * Copied into commonParams during init; nothing in this class assigns it, so it stays the
     * empty string.
     */
    private String cuid = "";
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private Context context;
    private ScheduledExecutorService scheduler;
    private boolean enabled;
    /**
     * Set before any of the remaining setup, so a repeated init call returns at once.
     */
    private volatile boolean started;
    ReportApi reportApi;
    /**
     * Static and shared by every report. buildParams merges it after the caller's values, so a
     * common key replaces a caller key of the same name.
     */
    private static Map<String, String> commonParams = new HashMap<>();
    private String productId;
    private String productKey;

    private Reporter() {
    }

    public static Reporter getInstance() {
        return instance;
    }

    /**
     * Sends event 3300 under a count limit: at most 100 sends inside a window of 86,400,000 ms,
     * which is one day. The payload maps "id" to the plugin flags.
     */
    final void reportDeviceId() {
        this.reportWithCountLimitArgs(3300, 86400000L, 100,
                "id", PluginFlags.getPluginFlags());
    }

    /**
     * A null map yields only the common parameters plus "tm". A null value becomes "". The
     * caller's values are overwritten in order, first by commonParams and then by the timestamp.
     * The timestamp uses the default time zone and takes the form
     * year-month-day-hour-minute-second joined by hyphens.
     */
    private Map<String, String> buildParams(Map<String, Object> map) {
        Map<String, String> ret = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String sValue = entry.getValue() == null ? "" : entry.getValue().toString();
                ret.put(entry.getKey(), sValue);
            }
        }
        ret.putAll(commonParams);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ROOT);
        String datetime = sdf.format(Calendar.getInstance().getTime());
        ret.put("tm", datetime);
        return ret;
    }

    /**
     * The first value for a key wins and later calls are ignored. init writes its keys with put
     * directly, so for those keys init's values replace anything set here earlier.
     */
    public void putCommonParam(String key, String value) {
        if (commonParams.containsKey(key)) {
            return;
        }
        commonParams.put(key, value);
    }

    /**
     * Does nothing if init already ran or if ctx or api is null.
     */
    public void init(Context ctx, boolean debug, ReportApi api) {
        if (started) {
            return;
        }
        if (ctx == null) {
            return;
        }
        if (api == null) {
            return;
        }
        started = true;
        this.context = ctx;
        reportApi = api;
        DeviceUtils.init(context);
        prefs = InterProcessStorage.create(context, "roo_report_sp");
        String channel = DeviceUtils.getChannel(context);
        Logger.info(TAG, "channel : " + channel);

        // Prefer the SDK version, fall back to the app version
        String sdkVersion = DeviceUtils.getSdkVersion();
        String verName = TextUtils.isEmpty(sdkVersion) ? DeviceUtils.getAppVersion(context) : sdkVersion;

        String appKey = DeviceUtils.getAppKey(context);
        // "SDK" when a supply id is set, otherwise "APP".
        commonParams.put("type", DeviceUtils.isSupplyIdSet() ? "SDK" : "APP");
        commonParams.put("sv", Build.VERSION.RELEASE);
        commonParams.put("mac", DeviceUtils.getMacAddress());
        commonParams.put("uuid", DeviceUtils.getPersistentUuid(context));
        commonParams.put("cuid", this.cuid);
        commonParams.put("version", DeviceUtils.getAppVersion(context));
        commonParams.put("f_version", DeviceUtils.getSdkVersion());
        if (!TextUtils.isEmpty(appKey)) {
            commonParams.put("ssp", appKey);
        }

        String androidId;
        // Any failure in the lookup becomes "default", and a null or empty id becomes "" below.
        try {
            androidId = Settings.System.getString(this.context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
            androidId = "default";
        }

        commonParams.put("adid", TextUtils.isEmpty(androidId) ? "" : androidId);

        // Fall back to the default product name when none is configured
        String product = !TextUtils.isEmpty(DeviceUtils.getProduct()) ? DeviceUtils.getProduct() : "tvsafe";

        // Fall back to the built-in default when none is configured
        String reportUrl = TextUtils.isEmpty(DeviceUtils.getReportUrl())
                ? "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ="
                : DeviceUtils.getReportUrl();
        Sdk.setUploadConfig(reportUrl, ctx.getCacheDir().getAbsolutePath());

        // The debug flag passed on is true exactly when the channel name contains "test".
        reportApi.init(context, product, verName, channel, channel.contains("test"));
        // Product info is broadcast only when productId is non-empty.
        if (!TextUtils.isEmpty(productId)) {
            Sdk.broadcastProductInfo(productId, productKey);
        }


        // A failure to register is logged and init carries on without the receiver.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }

        reportApi.flush();
        // && binds tighter than ||. Logging is therefore on for a test channel, for a debuggable
        // build, for a connected network together with the first process-name match, or for the
        // second process-name match on its own.
        enabled = channel.contains("test") || DeviceUtils.isDebuggable()
                || NetworkUtils.isNetworkConnected(context)
                && Bootstrap.getProcessName().contains("rootv")
                || Bootstrap.getProcessName().contains("roosdkdemo");
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The HourlyTask runs at once on a single background thread and then every hour.
        scheduler.scheduleAtFixedRate(new HourlyTask(this), 0, 1, TimeUnit.HOURS);
        reportNetworkInfo(ctx);
    }

    /**
     * args alternate keys and values. Event 3357 is sent on every call, with no throttling.
     */
    public void reportEvent(Object... args) {
        this.reportWithFrequencyLimitArgs(3357, false, 0L, args);
    }

    public void reportDetail(String detail) {
        this.reportWithFrequencyLimitArgs(3356, false, 0L, "detail", detail);
    }

    /**
     * Sends event 3387 at most once per day, as measured against the stored timestamp.
     */
    public void reportDaily(Map map) {
        this.reportWithFrequencyLimit(3387, true, TimeUnit.DAYS.toMillis(1L), map);
    }

    private void reportNetworkInfo(Context ctx) {
        // Sent at most once every 604,800,000 ms, which is seven days.
        this.reportWithFrequencyLimitArgs(3350, true, 604800000L, "wlan_mac",
                DeviceUtils.getWlanMac(ctx),
                "eth_mac", DeviceUtils.getEthMac());
    }

    /**
     * When checkFreq is set, the send time is stored before sending. Example: with a one-day delay
     * and a previous send 23 hours ago, now - lastTime is below delay, so the report is skipped. A
     * missing record reads as 0, so the first report always goes out. The params are built even
     * when the report is skipped.
     */
    private void reportWithFrequencyLimit(int code, boolean checkFreq, long delay, Map<String, Object> map) {
        Map<String, String> params = buildParams(map);
        if (checkFreq) {
            long lastTime = prefs.get(String.valueOf(code), 0L);
            long now = Calendar.getInstance().getTime().getTime();
            if (now - lastTime > delay) {
                prefs.put(String.valueOf(code), now);
                logAndSend(code, params);
                reportApi.send(code, params);
            } else {
                Logger.info(TAG, "ignore the report, exceeding the reporting frequency limit");
            }
        } else {
            logAndSend(code, params);
            reportApi.send(code, params);
        }
    }

    /**
     * args must hold String keys at even positions, each followed by its value. An odd count makes
     * args[i + 1] go out of bounds.
     */
    private void reportWithFrequencyLimitArgs(int code, boolean checkFreq, long delay, Object... args) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            params.put((String) args[i], args[i + 1]);
        }
        reportWithFrequencyLimit(code, checkFreq, delay, params);
    }

    private void reportWithCountLimitArgs(int code, long delay, int limit, Object... args) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            params.put((String) args[i], args[i + 1]);
        }
        reportWithCountLimit(code, delay, limit, params);
    }

    /**
     * The record is a JSON object {time, count} stored under the code. time marks the start of the
     * current window. Example with a one-day delay and a limit of 100: the first send stores
     * time=now and count=1. Each later send within the day increments count. Once count reaches
     * 100, sends are dropped until more than a day has passed since time, and then a new window
     * starts at count=1. A missing or unparsable record reads as time 0, which starts a new
     * window.
     */
    private void reportWithCountLimit(int code, long delay, int limit, Map<String, Object> params) {
        Map<String, String> pubParams = buildParams(params);
        String json = prefs.get(String.valueOf(code), "");
        long lastTime = 0;
        int count = 0;
        boolean needReport = true;
        boolean newReport = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("time")) {
                    lastTime = obj.getLong("time");
                }
                if (obj.has("count")) {
                    count = obj.getInt("count");
                }
            } catch (Exception ex) {
                Logger.error(TAG, ex.toString());
            }
        }

        long now = Calendar.getInstance().getTime().getTime();
        if (now - lastTime > delay) {
            newReport = true;
        } else if (count >= limit) {
            needReport = false;
            Logger.info(TAG, "ignore the report, exceeding the reporting frequency limit");
        }

        if (needReport) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("time", newReport ? now : lastTime);
                obj.put("count", newReport ? 1 : count + 1);
                // A failure to save the record is only logged; the report is still sent.
                prefs.put(String.valueOf(code), obj);
            } catch (Exception ex) {
                Logger.error(TAG, ex.toString());
            }
            logAndSend(code, pubParams);
            reportApi.sendWithCallback(code, pubParams, null);
        }
    }

    /**
     * Only logs the parameters, and only when enabled is set; the actual sending is done by the
     * caller.
     */
    private void logAndSend(int code, Map<String, String> params) {
        if (!enabled) {
            return;
        }
        Logger.info(TAG, code + "begin-----------");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Logger.debugf(TAG, "Reporting %s:%s", entry.getKey(), entry.getValue());
        }
        Logger.info(TAG, code + "end-------------");
    }
}
