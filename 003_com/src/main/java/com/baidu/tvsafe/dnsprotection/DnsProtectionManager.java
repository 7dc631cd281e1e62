/*
 * Runs the DNS protection switch inside the service process: init picks a backend from
 * DnsProtectionMethod, reports which kind started, restores the safehttp flag and starts a
 * background fetch of the cloud switch. The fetched or cached cloud result then gates
 * setProtectionEnabled, where OFF forces the backend off whatever the caller asks. The cloud
 * result and the last query time live in SharedPreferenceUtil, and the safehttp flag lives in the
 * "DnsProtection" inter-process storage. All state is static, and appContext, channelName and
 * backend stay unset until init has run.
 */
package com.baidu.tvsafe.dnsprotection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.common.Utility;
import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.network.HttpUtil;
import com.baidu.common.thread.ThreadManager;
import com.baidu.hive.Reporter;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

final class DnsProtectionManager {

    @SuppressLint("StaticFieldLeak")
    static Context appContext;

    private static String channelName;

    private static volatile DnsProtectionBackend backend;

    /**
     * UNKNOWN is the start value and keeps the fetch loop retrying; this class assigns only ON and
     * OFF.
     */
    enum Result {
        UNKNOWN,
        ON,
        OFF,
        EXCEPTION
    }

    /**
     * 服务端结果
     */
    static volatile Result cloudResult = Result.UNKNOWN;

    /**
     * 本地开关
     */
    private static boolean switchFlag = false;

    /**
     * Safehttp开关
     */
    static volatile boolean safehttpEnabled = false;

    /**
     * Lets the body of init run only once per process, even when it is called again or from
     * several threads.
     */
    private static final AtomicBoolean initGuard = new AtomicBoolean(false);

    /**
     * Claimed by startFetcher with compareAndSet, so a call made while it is set starts no second
     * fetcher; the fetcher clears it after its polling loop.
     */
    private static AtomicBoolean fetchRunning = new AtomicBoolean(false);

    private DnsProtectionManager() {
    }

    static void loadCachedResult() {
        readCachedResult();
    }

    static void markQueried() {
        saveQueryTime();
    }

    static void check() {
        Log.e("DnsProtectionManager", "calling check");
        if (backend != null) {
            backend.check();
        }
    }

    static void enableSwitchFlag() {
        switchFlag = true;
    }

    static boolean isSwitchFlagSet() {
        return switchFlag;
    }

    static boolean isSafehttpEnabled() {
        return safehttpEnabled;
    }

    /**
     * Double-checked locking on the volatile backend; for NONE or UNKONWN the backend stays null,
     * so check does nothing and setProtectionEnabled only logs.
     */
    private static void initBackend() {
        if (backend == null) {
            synchronized (DnsProtectionManager.class) {
                DnsProtectionBackend localRef = backend;
                if (localRef == null) {
                    switch (DnsProtectionMethod.getMethod()) {
                        case XDNS:
                            localRef = new XDnsBackend(appContext);
                            break;
                        case SAFEHTTP_APP:
                        case SAFEHTTP_FRAMEWORK:
                            localRef = new SafeHttpBackend(appContext);
                            break;
                        default:
                            Log.w("DnsProtectionManager", "Don't know which method to use");
                            break;
                    }
                    backend = localRef;
                }
            }
        }
    }

    private static void startFetcher() {
        if (fetchRunning.compareAndSet(false, true)) {
            ThreadManager.instance.start(new CloudResultFetcher());
        } else {
            Log.i("DnsProtectionManager", "A fetcher is already running, just return");
        }
    }

    /**
     * 判断今天是否发送过dns开关查询请求
     *
     * @return true   今天已经发送过请求
     * false  今天未发送过请求
     */
    private static boolean hasQueriedToday() {
        // Uses a rolling 24-hour window, not the calendar day: the stored default 0 on a first run
        // gives a delta of the whole epoch time and returns false, while a query 23 hours ago
        // gives 82,800,000 ms, below 86,400,000, and returns true.
        long timeStamp = SharedPreferenceUtil.INSTANCE
                .getValue(SharedPreferenceUtil.Type.DNS_SWITCH_LAST_QUERY_TIME, 0L);
        long now = System.currentTimeMillis();
        long delta = now - timeStamp;
        if (delta > (1000 * 60 * 60 * 24)) {
            //超过24小时，即今天没有请求过最新的开关
            Log.i("DnsProtectionManager", "Haven't queried yet today, going to fetch result");
            return false;
        }
        Log.i("DnsProtectionManager", "Have already queried today");
        return true;
    }

    /**
     * 从缓存中获取dns开关，
     * 设置类变量cloudResult为缓存的开关设置
     */
    private static void readCachedResult() {
        int cache = SharedPreferenceUtil.INSTANCE
                .getValue(SharedPreferenceUtil.Type.DNS_SWITCH_CACHE, 0);
        // 1 means ON and 2 means OFF, matching cacheResult; the default 0 or any other value
        // leaves cloudResult as it is.
        switch (cache) {
            case 1:
                cloudResult = Result.ON;
                break;
            case 2:
                cloudResult = Result.OFF;
                break;
            default:
                break;
        }
    }

    /**
     * 设置缓存中标记，表示已经请求过服务端
     */
    private static void saveQueryTime() {
        SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.DNS_SWITCH_LAST_QUERY_TIME,
                System.currentTimeMillis());
    }

    /**
     * Must run after initBackend; a null backend is reported the same way as an XDNS one, as an
     * xdnsproxy start.
     */
    private static void reportStart() {
        if (backend instanceof SafeHttpBackend) {
            Reporter.getInstance().reportSafehttpStart();
        } else {
            Reporter.getInstance().reportXdnsproxyStart();
        }
    }

    static void setProtectionEnabled(boolean value) {
        if (backend == null) { //backend为空时只写个log不处理
            BDLog.d("DnsProtectionManager", "ignore this log please");
        } else {
            // A cloud OFF overrides the request, so open cannot enable protection; UNKNOWN, ON and
            // EXCEPTION pass the caller's value through.
            if (cloudResult == Result.OFF) {
                Log.e("DnsProtectionManager", "cloud result is off, so switch off");
                backend.setEnabled(false);
            } else {
                Log.e("DnsProtectionManager", "cloud result is not off, turning "
                        + (value ? "on" : "off"));
                backend.setEnabled(value);
            }
        }
    }

    /**
     * Uses appContext, so init must have run first; the value is persisted so that init can
     * restore it after a restart.
     */
    static void setSafehttpEnabled(boolean value) {
        safehttpEnabled = value;
        BDLog.i("DnsProtectionManager", "setSafehttpEnabled " + value);
        InterProcessStorage.newInstance(appContext, "DnsProtection")
                .put("safehttpEnabled", value);
    }

    private static void cacheResult(boolean result) {
        SharedPreferenceUtil.INSTANCE.setInt(SharedPreferenceUtil.Type.DNS_SWITCH_CACHE,
                result ? 1 : 2);
    }

    static void init(Context context, String channel) {
        if (initGuard.compareAndSet(false, true)) {
            appContext = context.getApplicationContext();
            channelName = channel;
            // Order matters: appContext must be set before initBackend builds the backend, and
            // SharedPreferenceUtil must be initialised before the fetcher reads the query time and
            // the cache.
            CommonInit.init();
            DnsInit.init();
            initBackend();
            reportStart();
            SharedPreferenceUtil.INSTANCE.init(context);
            safehttpEnabled = InterProcessStorage.newInstance(context, "DnsProtection")
                    .get("safehttpEnabled", false);
            BDLog.i("DnsProtectionManager", "init value " + safehttpEnabled);
            startFetcher();
        }
    }

    /**
     * Queries the server at most once per 24 hours; inside that window it only restores the cached
     * result.
     */
    private static class CloudResultFetcher implements Runnable {
        @Override
        public void run() {
            if (hasQueriedToday()) {
                loadCachedResult();
                return;
            } else {
                // The query time is stored before any request, so even three failed attempts count
                // as a query, and the next 24 hours only read the cache.
                markQueried();
                int times = 3; //最多轮询3次
                // Attempts run with 3, 2 and 1 left and stop once ON or OFF is set; each attempt,
                // the last included, is followed by a one-minute sleep, so a server that keeps
                // answering "0" costs three posts and three minutes, with cloudResult still
                // UNKNOWN.
                while (cloudResult == Result.UNKNOWN && times > 0) {
                    Log.i("DnsProtectionManager", "Trying get cloud result, times left:" + times);
                    HttpUtil.HttpResult result = HttpUtil.postOta(appContext,
                            6866, "1.0.0.0", channelName, "dnsprotection", Utility.getMacId());
                    if (TextUtils.isEmpty(result.response)) {
                        BDLog.i("DnsProtectionManager", "postOta error");
                    }
                    // A non-200 code skips parsing but still uses up an attempt; parse or decode
                    // errors are logged and also count as an attempt.
                    if (result.code == HttpURLConnection.HTTP_OK) {
                        try {
                            JSONObject json = new JSONObject(result.response);
                            // The data field is URL-decoded as UTF-8 before comparing: "1" turns
                            // the switch on, "-1" turns it off, and anything else leaves it
                            // UNKNOWN for another try.
                            String data = URLDecoder.decode(json.get("data").toString(), "utf-8");
                            if ("1".equals(data)) {
                                Log.i("DnsProtectionManager", "cloud switch on");
                                cloudResult = Result.ON;
                                cacheResult(true);
                            } else if ("-1".equals(data)) {
                                Log.i("DnsProtectionManager", "cloud switch off");
                                cloudResult = Result.OFF;
                                cacheResult(false);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            BDLog.e("DnsProtectionManager", throwable.toString());
                        }
                    }
                    times--;
                    SystemClock.sleep(60 * 1000);
                }
            }
            fetchRunning.set(false);
        }
    }

    /**
     * Relies on the appContext that init sets.
     */
    static void postDnsState(String action, boolean flag) {
        CooperativeCommunicationBridge.postDnsState(appContext, action, flag);
    }

}
