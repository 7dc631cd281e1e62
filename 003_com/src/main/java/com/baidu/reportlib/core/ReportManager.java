/*
 * Concrete reporter. init applies fixed ReportConfig values, configures the endpoint, query and
 * key, builds a base-info JSON string and then runs BaseReporter.init. report and reportNow add a
 * unique reportid and send a fresh copy of the base info through the shared sender. The
 * StateHandler given to the throttle sends a method-3050 state report when onStart or onStop is
 * called. This init has to run first; before it, baseInfoJson and sender are unset.
 */
package com.baidu.reportlib.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.reportlib.cache.BaseReporter;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.dispatch.LaunchThrottle;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.sender.ReportLifecycle;
import com.baidu.reportlib.util.UrlBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class ReportManager extends BaseReporter {
    private final AtomicLong reportCounter = new AtomicLong(0);
    private String baseInfoJson;
    private String deviceId;
    /**
     * A 16-byte key, which makes AesCipher use AES-128. It is handed to ReportConfig.configure.
     */
    private final static byte[] aesKey = {'R', 'E', 'P', 'L', 'A',
            'C', 'E', '_', 'W', 'I', 'T', 'H', '_', 'K', 'E', 'Y'};

    @Override
    public final File resolveCacheDir(Context context) {
        // The default cache dir is the app's private cache directory.
        return TextUtils.isEmpty(cacheDirPath) ? context.getCacheDir() : new File(cacheDirPath);
    }

    @Override
    public final LaunchThrottle createCache() {
        // Gives the throttle a handler so its start and stop calls produce state reports.
        return new LaunchThrottle(new StateHandler());
    }

    @Override
    public final void init(Context context, String deviceId, String product, String app, String supply, boolean exitTimeCount)  {
        this.deviceId = deviceId;
        // A null or empty device id is stored as "" and logged as a warning.
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = "";
            Logger.log(android.util.Log.WARN, "invalid device_id");
        }

        // These values replace whatever ReportConfig held before: a 30 s upload interval, a 10 s
        // session timeout and crash reporting off.
        ReportConfig.uploadIntervalSeconds = 30;
        ReportConfig.sessionTimeoutSeconds = 10;
        ReportConfig.crashReportEnabled = false;
        // The URL from setConfig is used when set, otherwise the built-in default. Either way it
        // is Base64-decoded below, so a setConfig URL must be Base64-encoded.
        String url = TextUtils.isEmpty(this.serverUrl) ? "aHR0cHM6Ly9vdGFyZXBvcnQuYmFpZHUuY29tL2FwaS9yZXBvcnQ=" : this.serverUrl;
        // The system property roo.report.server, when set, replaces the endpoint (a plain URL).
        String endpoint = System.getProperty("roo.report.server");
        // The query comes from buildQuery with method -1.
        ReportConfig.configure(!TextUtils.isEmpty(endpoint) ? endpoint : new String(Base64.decode(url, Base64.NO_WRAP)),
                UrlBuilder.buildQuery(product, app, supply, -1), aesKey, exitTimeCount);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", product);
            jsonObject.put("version", app);
            jsonObject.put("supply", supply);
            // "m" is the brand and model joined by a space. A failed put is only printed, and
            // baseInfoJson is still stored.
            jsonObject.put("m", Build.BRAND + " " + Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.baseInfoJson = jsonObject.toString();
        // Runs last, so ReportConfig is already configured when Logger.enabled is read and the
        // sender and throttle are built.
        super.init(context);
    }

    /**
     * Format is counter_nanoTime_uuid, for example "3_5000_" followed by a random UUID. The
     * counter starts at 1.
     */
    private String nextReportId() {
        synchronized (this) {
            String guid = UUID.randomUUID().toString();
            long timeStamp = System.nanoTime();
            String reportId = reportCounter.incrementAndGet() + "_" + timeStamp + "_" + guid;
            Logger.warn("reportId=%s", reportId);
            return reportId;
        }
    }

    @Override
    public final void report(int method, Map<String, String> params) {
        this.doReport(method, params, false, null);
    }

    @Override
    public final void reportNow(int method, Map<String, String> params, IReportListener reportListener) {
        this.doReport(method, params, true, reportListener);
    }

    /**
     * The caller's map is changed to hold "reportid". A null map throws inside the try, and the
     * exception is only printed.
     */
    private void doReport(int method, Map<String, String> params, boolean flush, IReportListener reportListener) {
        if (!this.isForbidden()) {
            try {
                params.put("reportid", this.nextReportId());
                // Each send parses baseInfoJson again, so the sender gets its own JSONObject.
                this.sender.send(method, new JSONObject(this.baseInfoJson), params, flush, reportListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends method 3050 with flush on and skips isForbidden, so the state report goes out even
     * while reports are suppressed. "tm" is local time in month-day-hour-minute-second form, and
     * "ban" is "1" or "0".
     */
    private final class StateHandler implements ReportLifecycle {
        private void sendState(boolean forbidden) {
            HashMap<String, String> params = new HashMap();
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-HH-mm-ss", Locale.ROOT);
            String time = formatter.format(Calendar.getInstance().getTime());
            params.put("tm", time);
            params.put("device_id", ReportManager.this.deviceId);
            params.put("ban", forbidden ? "1" : "0");
            Logger.log(android.util.Log.WARN, params.toString());
            try {
                ReportManager.this.sender.send(3050, new JSONObject(ReportManager.this.baseInfoJson), params, true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            Logger.log(android.util.Log.WARN, "onForbidden");
            this.sendState(true);
        }

        @Override
        public void onStop() {
            Logger.log(android.util.Log.WARN, "onRelease");
            this.sendState(false);
        }
    }

}
