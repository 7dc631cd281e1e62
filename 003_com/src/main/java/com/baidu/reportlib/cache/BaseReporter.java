/*
 * Base reporter that keeps a server URL and cache directory from setConfig and builds its sender
 * and throttle in init. Each send path first asks isForbidden, then passes the payload to the
 * shared ReportManager sender. setConfig has to run before init, because resolveCacheDir reads
 * cacheDirPath only while init builds the sender. init has to run before any report, since sender
 * and cache stay null until then.
 */
package com.baidu.reportlib.cache;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.dispatch.LaunchThrottle;
import com.baidu.reportlib.dispatch.ReportManager;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.sender.ReportService;
import com.baidu.reportlib.sender.ReportSender;
import com.baidu.reportlib.util.PrefsCache;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseReporter implements ReportService {
    protected String cacheDirPath = "";
    protected String serverUrl = "";
    protected ReportSender sender;
    protected LaunchThrottle cache;

    /**
     * Reports are suppressed only when ReportConfig.ready is set and the throttle's checkAllowed
     * returns true. When ready is false the throttle is never consulted.
     */
    protected final boolean isForbidden() {
        if (ReportConfig.ready && cache.checkAllowed()) {
            Logger.log(android.util.Log.WARN, "forbidReport");
            return true;
        }
        return false;
    }

    @Override
    public final void setConfig(String url, String dirPath) {
        serverUrl = url;
        cacheDirPath = dirPath;
    }

    public final void init(Context context) {
        // The logging switch that ReportConfig.configure was given.
        Logger.enabled = ReportConfig.logEnabled;
        PrefsCache.init(context, ReportConfig.reportEnabled);
        // The sender gets the directory resolved now, so a later setConfig call does not move the
        // cache.
        sender = new ReportManager(context, resolveCacheDir(context));
        cache = createCache();
        // Wi-Fi-only is set last, after the throttle exists, on every init.
        sender.setWifiOnly(true);
    }

    /**
     * An empty path falls back to the app's cache directory. Any other value is used as given.
     */
    public File resolveCacheDir(Context context) {
        return TextUtils.isEmpty(cacheDirPath) ? context.getCacheDir().getAbsoluteFile() : new File(cacheDirPath);
    }

    /**
     * Subclasses override this to attach a lifecycle handler. The default throttle gets none.
     */
    public LaunchThrottle createCache() {
        return new LaunchThrottle(null);
    }

    @Override
    public final void report(JSONObject baseInfos, Map<String, String> params) {
        if (!isForbidden()) {
            // Queued send with method -1, no immediate flush and no listener.
            sender.send(-1, baseInfos, params, false, null);
        }
    }

    @Override
    public final void reportNow(JSONObject baseInfos, Map<String, String> params, IReportListener listener) {
        if (!isForbidden()) {
            // Same as report but asks the sender to flush at once and reports back through the
            // listener.
            sender.send(-1, baseInfos, params, true, listener);
        }
    }

    @Override
    public final void flushCache() {
        if (!isForbidden()) {
            // Submits an empty payload at once, which starts an upload of what is queued.
            sender.setAppKey("");
        }
    }
}
