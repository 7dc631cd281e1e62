/*
 * Collects event reports from the rest of the app, each with a numeric event id, and hands them to
 * a ReportLibInterface after merging in shared device fields. init must run first: it fills the
 * static commonData map, opens the store used for throttling, configures ReportLib, registers a
 * connectivity receiver and starts an hourly ReportTask. Each public reportX method packs its
 * arguments into key/value pairs and calls reportThrottled, which sends every time or at most once
 * per window. reportLimitedCount instead allows a capped number of reportNow sends per window.
 * buildReportParams turns every value into a string and stamps the local time.
 */
package com.baidu.hive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.common.DebugUtil;
import com.baidu.common.Utility;
import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.log.BDLog;
import com.baidu.common.plugin.PluginInformer;
import com.baidu.common.process.ProcessUtil;
import com.baidu.common.sys.ShellUtil;
import com.baidu.reportlib.lib.ReportLib;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class Reporter {
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final Reporter instance = new Reporter();
    /**
     * Fields merged into every report. The map is static, so it is shared by all callers, and its
     * keys replace same-named keys in a report's own detail.
     */
    private static Map<String, String> commonData = new HashMap<>();
    /**
     * Opened by init, so init must run before any throttled or count-limited report. Entries are
     * keyed by the event id as a string.
     */
    private static InterProcessStorage storage;
    ReportLibInterface reportLib;
    private Context context;
    /**
     * Only decides whether logReport prints each report; sending never depends on it.
     */
    private boolean enabled;
    /**
     * Held so init can put a cuid that setMtjCuid set earlier into commonData.
     */
    private String mtjCuid = "";
    private ScheduledExecutorService scheduler;
    /**
     * Set once by init; later calls to init return early.
     */
    private volatile boolean initialized;
    /**
     * Registered by init for connectivity-change broadcasts and given this Reporter.
     */
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    void reportPluginInstalled() {
        int id = PluginInformer.getPluginInstalledCondition();
        int PLUGIN_INSTALLED = 3300;
        // Event 3300 carries the plugin-installed condition id. It is sent immediately up to 100
        // times per 86400000 ms (24 h) window, and ReportTask calls it every hour after init.
        reportLimitedCount(PLUGIN_INSTALLED, 86400000L,100, "id", id);
    }

    private Reporter() {
    }

    public static Reporter getInstance() {
        return instance;
    }

    /**
     * The first value wins, and a key already present is left unchanged. init writes its keys with
     * put, so anything it sets replaces an earlier value added here.
     */
    public void addCommonData(String key, String value) {
        if(commonData.containsKey(key)) {
            return;
        }
        commonData.put(key, value);
    }

    /**
     * The order matters because the reports sent at the end (reportCache, the scheduled task and
     * reportMacAddresses) need storage, commonData and the ReportLib config to be ready.
     */
    public void init(Context context, boolean enabled, ReportLibInterface reportLib) {
        if(this.initialized) {
            return;
        }

        // Returns without marking the instance initialized, so a later call with valid arguments
        // can still succeed.
        if(context == null || reportLib == null) {
            return;
        }

        // Marked before the rest of setup, so a repeated call returns early even if a later step
        // throws.
        this.initialized = true;
        this.context = context;
        this.reportLib = reportLib;

        Utility.init(context);
        // This one store backs both reportThrottled and reportLimitedCount.
        storage = InterProcessStorage.newInstance(context, "roo_report_sp");

        String reportUrl;
        String channel = Utility.autoGetSupply(context);
        BDLog.i("Reporter", "channel : " + channel);
        String skyVersion = Utility.getSdkVersionName();
        // Uses the SDK version name and falls back to the TV version when that is empty.
        // commonData "version" always holds the TV version, and "f_version" holds the SDK one.
        String version = TextUtils.isEmpty(skyVersion)? Utility.getTvVersion(context) : skyVersion;
        // Because this is written into commonData, it replaces any detail key named type in every
        // report.
        commonData.put("type", Utility.isSdk()?"SDK":"APP");
        commonData.put("sv", Build.VERSION.RELEASE);
        commonData.put("mac", Utility.getMacId());
        commonData.put("uuid", Utility.getUuid(context));
        // The cuid known so far; setMtjCuid after init replaces it.
        commonData.put("cuid", this.mtjCuid);
        commonData.put("version", Utility.getTvVersion(context));
        commonData.put("f_version", Utility.getSdkVersionName());

        String adid;
        // A failed lookup gives "default", while a null or empty id is sent as an empty string.
        try {
            adid = Settings.System.getString(this.context.getContentResolver(), "android_id");
        } catch (Exception e) {
            BDLog.e("Reporter", e.toString());
            adid = "default";
        }
        commonData.put("adid", TextUtils.isEmpty(adid)?"":adid);

        // "tvsafe" is the product name unless Utility returns a non-empty one.
        String product = "tvsafe";
        if (!TextUtils.isEmpty(Utility.getProduct())) {
            product = Utility.getProduct();
        }

        // The endpoint comes from Utility when set and otherwise from the built-in constant. It is
        // given to ReportLib.setConfig together with the cache directory before reportLib.init
        // runs.
        if (!TextUtils.isEmpty(Utility.getReportUrl())) {
            reportUrl = Utility.getReportUrl();
        } else {
            reportUrl = "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ=";
        }
        ReportLib.setConfig(reportUrl, context.getCacheDir().getAbsolutePath());
        // Debug mode is on whenever the channel name contains "test".
        this.reportLib.init(context, product, version, channel, channel.contains("test"));

        // A registration failure is only logged, and setup goes on without the receiver.
        try {
            IntentFilter tt = new IntentFilter();
            tt.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this.connectivityReceiver, tt);
        } catch (Exception e) {
            BDLog.e("Reporter", e.toString());
        }

        // Flushes reports that ReportLib has cached, now that it is configured.
        this.reportLib.reportCache();

        // 仅在测试渠道、调试或演示进程中打印上报内容
        this.enabled = channel.contains("test") || Utility.isDebug()
                || (DebugUtil.isTestVersion(context)
                && ProcessUtil.getCurrentProcessName().contains("rootv"))
                || ProcessUtil.getCurrentProcessName().contains("roosdkdemo");

        // One background thread runs ReportTask at once and then every hour.
        this.scheduler = Executors
                .newSingleThreadScheduledExecutor();
        this.scheduler.scheduleAtFixedRate(new ReportTask(this), 0L, 1L, TimeUnit.HOURS);
        // Sends the wlan and ethernet MACs, at most once per 7 days.
        this.reportMacAddresses(context);
    }

    /**
     * Saves the MAC in the "arp" store so reportARPOpenSuc can compare against it. It uses the
     * context set by init, so init must have run.
     */
    public void rememberAttackMac(String mac){
        InterProcessStorage storage = InterProcessStorage.newInstance(this.context, "arp");
        storage.put("attack_mac", mac);
    }
    public void reportARPIntegration() {
        int ARP_IN = 3336;
        // With throttle false the report is sent on every call and the 0L window is ignored; an
        // empty value still shows up as the key with "".
        this.reportThrottled(ARP_IN, false, 0L, "arp_in", "");
    }

    public void reportARPOpenFail(String resultCode) {
        // A null code is dropped rather than reported.
        if (resultCode == null) {
            return;
        }
        int ARP_OPEN_FAIL = 3339;
        this.reportThrottled(ARP_OPEN_FAIL, false, 0L, "arp_open_fail", resultCode);
    }

    public void reportARPOpenSuc(String bindMac) {
        // Nothing is reported unless there is both a bind MAC and a MAC saved by
        // rememberAttackMac.
        if(TextUtils.isEmpty(bindMac))
            return;

        InterProcessStorage storage = InterProcessStorage.newInstance(this.context, "arp");
        String attackMac = storage.get("attack_mac", "");
        if(TextUtils.isEmpty(attackMac))
            return;
        // Values under 18 characters are rebuilt with each one-digit group zero-padded. For
        // example, "a:1b:c:d:e:f" becomes "0a:1b:0c:0d:0e:0f", and an already padded 17-character
        // MAC comes out unchanged.
        if (bindMac.length() < 18) {
            StringBuilder sb = new StringBuilder();
            String[] array = bindMac.split(":");
            for (int i = 0; i < array.length; i++ ) {
                if(array[i].length() == 1)
                    array[i] = "0" + array[i];
                // The last group gets no trailing colon.
                if (i == array.length - 1) {
                    sb.append(array[i]);
                } else {
                    sb.append(array[i]);
                    sb.append(":");
                }

            }
            bindMac = sb.toString();

        }
        BDLog.i("Reporter", "attackMac : " + attackMac + " bindMac : " + bindMac);
        int ARP_OPEN_SUC = 3338;
        // Sends 1 only when the normalized bind MAC equals the saved one exactly, so a difference
        // in letter case counts as 0.
        this.reportThrottled(ARP_OPEN_SUC, false, 0L, "arp_open_suc", attackMac.equals(bindMac)?1:0);
    }

    public void reportARPStart() {
        int ARP_OPEN = 3337;
        this.reportThrottled(ARP_OPEN, false, 0L, "arp_open", "");
    }

    public void reportAdError(int type, String key) {
        int ADPLUGIN_ERROR_AD = 3382;
        this.reportThrottled(ADPLUGIN_ERROR_AD, false, 0L, "error_ad", type, "search_key", key);
    }

    public void reportAdStart(String key) {
        int ADPLUGIN_ON_AD = 3386;
        this.reportThrottled(ADPLUGIN_ON_AD, false, 0L, "on_ad", key);
    }

    public void reportAdbSwitch(boolean enabled) {
        int ADB = 3368;
        this.reportThrottled(ADB, false, 0L, "adb", enabled?1:0);
    }

    /**
     * The raw Map matches the Map overload, so its entries become top-level fields, sent at most
     * once per day.
     */
    public void reportAntiSpam(Map data) {
        int ANTISPAM = 3387;
        this.reportThrottled(ANTISPAM, true, TimeUnit.DAYS.toMillis(1L), data);
    }

    public void reportApkUpdateReceive(boolean isUpdate) {
        int UPDATE_UI = 3332;
        this.reportThrottled(UPDATE_UI, false, 0L, "ui", isUpdate?"update_open":"update_close");
    }

    public void reportApkUpdateShowDlg() {
        int UPDATE_POPUP = 3333;
        this.reportThrottled(UPDATE_POPUP, false, 0L);
    }

    public void reportAppList(String sysList, String allList) {
        int APPLIST_REPORT = 3324;
        this.reportThrottled(APPLIST_REPORT, false, 0L, "app_list_system", sysList, "app_list_other", allList);
    }

    public void reportAppOnline(String packages) {
        int APP_ONLINE_REPORT = 3327;
        this.reportThrottled(APP_ONLINE_REPORT, false, 0L, "app_online", packages);
    }

    public void reportAppPermission(Map<String, Object> data) {
        int APP_ACCESS_REPORT = 3328;
        // The extra key argument selects the varargs overload, so the whole map becomes one value
        // under app_access, sent as its toString text.
        this.reportThrottled(APP_ACCESS_REPORT, false, 0L, "app_access", data);
    }

    public void reportAvpEngineInitFailed() {
        int AVP_ENGINE_INIT_FAIL = 3318;
        this.reportThrottled(AVP_ENGINE_INIT_FAIL, false, 0L);
    }

    public void reportAvpResult(long startTime, String checkLists, long clouds) {
        int AVPSCAN = 3303;
        this.reportThrottled(AVPSCAN, false, 0L, "start_time", startTime, "scan_list", checkLists, "viruses_clound_time", clouds);
    }

    public void reportBluetoothName(String name) {
        int BLUETOOTH_NAME = 3373;
        // At most one report per day for this event id, tracked in the shared store.
        this.reportThrottled(BLUETOOTH_NAME, true, TimeUnit.DAYS.toMillis(1L), "name", name);
    }

    public void reportCoocaaLaunch() {
        String chip = "";
        String mod = "";
        String sv = "";
        String tc = "";
        String adb = "";
        // 任一步失败后，其后的字段均为空
        try {
            // getSystemProperty catches its own errors, so only the shell command or the newline
            // stripping can reach the catch.
            chip = getSystemProperty("ro.build.skymodel", "");
            mod = getSystemProperty("ro.build.skytype", "");
            sv = getSystemProperty("ro.build.skyversion", "");
            tc = ShellUtil.executeCmd("cat /system/vendor/TianciVersion");
            tc = tc.replaceAll("\n", "");
            adb = getSystemProperty("init.svc.adbd", "");
        } catch (Exception e) {
            // tc is reset because the failure can leave it null or still holding line breaks.
            tc = "";
            BDLog.e("Reporter", e.toString());
        }

        int COOCAA_LAUNCH = 3340;
        // Daily throttled; any property that could not be read is sent as an empty string.
        this.reportThrottled(COOCAA_LAUNCH, true, TimeUnit.DAYS.toMillis(1L), "sky_chip", chip, "sky_m", mod, "sky_sv", sv, "sky_ver", tc, "sky_adb", adb);
    }

    public void reportDLANWasDiscovered(int discovery) {
        int DISCOVERY = 3367;
        this.reportThrottled(DISCOVERY, false, 0L, "discovery", discovery);
    }

    public void reportDLNAPluginCrash(String plugin) {
        int DLNA_PLUGIN_CRASH = 3378;
        this.reportThrottled(DLNA_PLUGIN_CRASH, false, 0L, "detail", plugin);
    }

    public void reportDLNAProcessAliveTime(int sec) {
        int DLNA_PROCESS_ALIVE = 3366;
        this.reportThrottled(DLNA_PROCESS_ALIVE, false, 0L, "time", sec);
    }

    public void reportDNSPluginInitTime(long timeMs) {
        int DNS_INIT_TIME = 3312;
        this.reportThrottled(DNS_INIT_TIME, false, 0L, "time", timeMs);
    }

    /**
     * Passing only the map selects the Map overload, so its entries become top-level fields.
     */
    public void reportDatas3319(Map<String, Object> data) {
        int VERSION_CHECK_COLLECT = 3319;
        this.reportThrottled(VERSION_CHECK_COLLECT, false, 0L, data);
    }

    public void reportDeivceInfo(Map<String, Object> data) {
        int DEVICE_INFO = 3322;
        this.reportThrottled(DEVICE_INFO, true, TimeUnit.DAYS.toMillis(1L), data);
    }

    public void reportDlnaQueryAd() {
        int ADPLUGIN_DLNA_APPLY = 3384;
        this.reportThrottled(ADPLUGIN_DLNA_APPLY, false, 0L, "apply_ad", "0");
    }

    public void reportDlnaReceive(String result, String posId) {
        int ADPLUGIN_DLNA_RECEIVE = 3383;
        this.reportThrottled(ADPLUGIN_DLNA_RECEIVE, false, 0L, "receive", result, "link", posId);
    }

    public void reportDnsDetectResult(boolean enabled) {
        int WIFISAFE_DNS_DETECT = 3390;
        // throttle is false, so the 1L window has no effect and every call is sent.
        this.reportThrottled(WIFISAFE_DNS_DETECT, false, 1L, "end", enabled?1:0);
    }

    public void reportDnsPluginInitTimeout() {
        int DNS_TIMEOUT = 3316;
        this.reportThrottled(DNS_TIMEOUT, false, 0L);
    }

    public void reportDownloadFailed(String url, String errorCode) {
        int DOWNLOAD_FAILED = 3376;
        this.reportThrottled(DOWNLOAD_FAILED, false, 0L, "detail", url, "reason", errorCode);
    }

    /**
     * Shares event id 3345 with reportRiskAppInfos; an empty result is sent as app_num 0.
     */
    public void reportEmptyRiskAppInfos() {
        int SCANAPP_REPORT_QIHOO = 3345;
        this.reportThrottled(SCANAPP_REPORT_QIHOO, false, 0L, "app_num", 0);
    }

    public void reportInnerInfo(Map<String, Object> data) {
        int INNER_INFO = 3326;
        this.reportThrottled(INNER_INFO, false, 0L, data);
    }

    public void reportInstallFailed(String apk, String msg) {
        int INSTALL_FAILED = 3375;
        this.reportThrottled(INSTALL_FAILED, false, 0L, "file_name", apk, "reason", msg);
    }

    public void reportIotInterface(Map<String, String> data) {
        int IOT_INTERFACE = 3329;
        // As in reportAppPermission, the map is a single value sent as its toString text.
        this.reportThrottled(IOT_INTERFACE, false, 0L, "iot_interface", data);
    }

    public void reportIothubConnect(String status, String retryCnt, long time) {
        int IOTHUB_CONNECT = 3391;
        // A time of 0 becomes null, which buildReportParams sends as an empty time_last.
        this.reportThrottled(IOTHUB_CONNECT, false, 1L, "endpoint", status, "clientid", retryCnt, "time_last", time == 0L?null:Long.valueOf(time));
    }

    public void reportIothubMsg(boolean publish, String status, String retryCnt, String topic, long time) {
        int IOTHUB_MSG = 3392;
        this.reportThrottled(IOTHUB_MSG, false, 1L, "type", publish?"p":"s", "endpoint", status, "clientid", retryCnt, "topic", topic, "topic_count", time);
    }

    public void reportLaunchNetProcess(int count) {
        int LAUNCH_NET_PROCESS = 3374;
        this.reportThrottled(LAUNCH_NET_PROCESS, false, 0L, "count", String.valueOf(count));
    }

    public void reportPlayAdResult(String key, long time, int result) {
        int ADPLUGIN_END_AD = 3379;
        // Any non-zero result is reported as "1".
        this.reportThrottled(ADPLUGIN_END_AD, false, 0L, "end_ad", result == 0 ? "0" : "1", "search_key", key, "time_ad", time);
    }

    public void reportPluginCrashFuse(String plugin) {
        int PLUGIN_FUSE_CRASH = 3356;
        this.reportThrottled(PLUGIN_FUSE_CRASH, false, 0L, "detail", plugin);
    }

    public void reportPluginDownloadInfo(String before, String after) {
        int PLUGIN_NEED_DOWNLOAD = 3348;
        this.reportThrottled(PLUGIN_NEED_DOWNLOAD, false, 0L, "before", before, "after", after);
    }

    public void reportPluginFuse(String plugin) {
        int PLUGIN_FUSE_UNINSTALL = 3355;
        this.reportThrottled(PLUGIN_FUSE_UNINSTALL, false, 0L, "detail", plugin);
    }

    public void reportPluginFuseDown(String plugin) {
        int PLUGIN_FUSE_DOWN = 3353;
        this.reportThrottled(PLUGIN_FUSE_DOWN, false, 0L, "detail", plugin);
    }

    public void reportPluginFuseInstall(String plugin) {
        int PLUGIN_FUSE_INSTALL = 3354;
        this.reportThrottled(PLUGIN_FUSE_INSTALL, false, 0L, "detail", plugin);
    }

    public void reportPluginInfo(String before, String after) {
        int PLUGIN_NEED_INSTALL = 3347;
        this.reportThrottled(PLUGIN_NEED_INSTALL, false, 0L, "before", before, "after", after);
    }

    public void reportPluginInstalldInfo(String before, String after) {
        int PLUGIN_NEED_UNINSTALL = 3349;
        this.reportThrottled(PLUGIN_NEED_UNINSTALL, false, 0L, "before", before, "after", after);
    }

    public void reportPluginVersions(String data) {
        int PLUGIN_VERSION = 3320;
        this.reportThrottled(PLUGIN_VERSION, false, 0L, "plugin_version", data);
    }

    public void reportPopupPrivacy(boolean agree) {
        int ANTISPAM_COLLECT = 3388;
        this.reportThrottled(ANTISPAM_COLLECT, false, 0L, "click", agree ? "1" : "0");
    }

    public void reportQueryAdResult(String key) {
        int ADPLUGIN_GET_AD = 3385;
        this.reportThrottled(ADPLUGIN_GET_AD, false, 0L, "get_ad", "0", "search_key", key);
    }

    public void reportRealTimeAppDetect(String packages) {
        int REAL_TIME_APPDETECT = 3334;
        this.reportThrottled(REAL_TIME_APPDETECT, false, 0L, "start_app_detect", packages);
    }

    public void reportRealTimeAppUninstall(String packages) {
        int REAL_TIME_UNINSTALL = 3335;
        this.reportThrottled(REAL_TIME_UNINSTALL, false, 0L, "uninstall", packages);
    }

    public void reportRemoteLaunch() {
        int REMOTE_LAUNCH = 3321;
        this.reportThrottled(REMOTE_LAUNCH, false, 0L);
    }

    public void reportRemoteLaunchFromDaemon() {
        int REMOTE_LAUNCH_DAEMON = 3330;
        this.reportThrottled(REMOTE_LAUNCH_DAEMON, false, 0L);
    }

    public void reportRiskAppInfos(Map<String, Object> data) {
        int SCANAPP_REPORT_QIHOO = 3345;
        this.reportThrottled(SCANAPP_REPORT_QIHOO, false, 0L, data);
    }

    public void reportSafehttpError(int code) {
        int SAFEPROXY = 3307;
        this.reportThrottled(SAFEPROXY, false, 0L, "count", code);
    }

    public void reportSafehttpOpen() {
        int SAFEPROXY_BEYOUND_PHONE_NUM = 3309;
        this.reportThrottled(SAFEPROXY_BEYOUND_PHONE_NUM, false, 0L);
    }

    public void reportSafehttpStart() {
        int SAFEPROXY_BEYOUND_PLUGIN_LOAD = 3304;
        this.reportThrottled(SAFEPROXY_BEYOUND_PLUGIN_LOAD, false, 0L);
    }

    public void reportSafehttpUsage(int timeSec) {
        int SAFEPROXY_BEYOUND_PHONE_NUM = 3308;
        this.reportThrottled(SAFEPROXY_BEYOUND_PHONE_NUM, false, 0L, "count", timeSec);
    }

    public void reportSafetyInitTime(long timeInMs) {
        int SAFE_ISOLATE_PROCESS = 3314;
        this.reportThrottled(SAFE_ISOLATE_PROCESS, false, 0L, "time", timeInMs);
    }

    public void reportSelfPorts(Map<String, Object> data) {
        int PORT_INFO_REPORT = 3351;
        this.reportThrottled(PORT_INFO_REPORT, false, 0L, data);
    }

    public void reportStartDnsDetect() {
        int WIFISAFE_DNS_DETECT = 3389;
        this.reportThrottled(WIFISAFE_DNS_DETECT, false, 1L);
    }

    /**
     * The array is passed on as the key/value list, so callers must alternate String keys and
     * values.
     */
    public void reportStartPlugin(Object... strings) {
        int START_PLUGIN = 3357;
        this.reportThrottled(START_PLUGIN, false, 0L, strings);
    }

    public void reportStartPluginFailed(String plugin, String result) {
        int START_PLUGIN_FAILED = 3377;
        this.reportThrottled(START_PLUGIN_FAILED, false, 0L, "detail", plugin, "reason", result);
    }

    public void reportTrashCleanDetail(String msg) {
        int TRASH_CLEAN_DETAIL = 3394;
        this.reportThrottled(TRASH_CLEAN_DETAIL, false, 0L, "number", msg);
    }

    public void reportTrashPluginInitTime(long timeInMs) {
        int TRAH_INIT_TIME = 3313;
        this.reportThrottled(TRAH_INIT_TIME, false, 0L, "time", timeInMs);
    }

    public void reportTrashPluginInitTimeout() {
        int TRASH_TIMEOUT = 3317;
        this.reportThrottled(TRASH_TIMEOUT, false, 0L);
    }

    public void reportTrashScanDetail(String msg, String js) {
        int TRASH_SCAN_DETAIL = 3393;
        this.reportThrottled(TRASH_SCAN_DETAIL, false, 0L, "number", msg, "res", js);
    }

    public void reportTvUpgrade(String result) {
        int TV_UPGRADE = 3358;
        this.reportThrottled(TV_UPGRADE, false, 0L, "up", result);
    }

    public void reportVideoFinish(int sourceType, long time, int contentType, String url) {
        // Only contentType is mapped through getSourceTypeName; sourceType is sent as the raw
        // number.
        String mContentType = getSourceTypeName(contentType);
        int ADPLUGIN_END_CONTENT = 3381;
        this.reportThrottled(ADPLUGIN_END_CONTENT, false, 0L, "end_content", sourceType, "time_content", time, "src_type", mContentType, "link", url);
    }

    public void reportVideoStart(int type, boolean onAd) {
        String mContentType = getSourceTypeName(type);
        int ADPLUGIN_ON_CONTENT = 3380;
        this.reportThrottled(ADPLUGIN_ON_CONTENT, false, 0L, "on_content", mContentType, "ad", onAd?"1":"0");
    }

    public void reportWeakPortList(Map<String, List<String>> data) {
        int IOT_WEAK_REPORT = 3341;
        // The map is one value under iot_weak_detail, sent as its toString text.
        this.reportThrottled(IOT_WEAK_REPORT, false, 0L, "iot_weak_detail", data);
    }

    public void reportWifiDetectResult(String result, String mode) {
        int WIFISAFE_DETECT = 3346;
        this.reportThrottled(WIFISAFE_DETECT, false, 0L, "end", result, "encry", mode);
    }

    public void reportWifiPluginInitTime(long timeInMs) {
        int WIFI_INIT_TIME = 3311;
        this.reportThrottled(WIFI_INIT_TIME, false, 0L, "time", timeInMs);
    }

    public void reportWifiPluginInitTimeout() {
        int WIFI_TIMEOUT = 3315;
        this.reportThrottled(WIFI_TIMEOUT, false, 0L);
    }

    public void reportXdnsproxyOpen() {
        int XDNSPROXY_BEYOUND_PHONE_NUM = 3310;
        this.reportThrottled(XDNSPROXY_BEYOUND_PHONE_NUM, false, 0L);
    }

    public void reportXdnsproxyStart() {
        int XDNSPROXY_BEYOUND_PLUGIN_LOAD = 3305;
        this.reportThrottled(XDNSPROXY_BEYOUND_PLUGIN_LOAD, false, 0L);
    }

    public void reportZid(String zid) {
        int ZID_REPORT = 3352;
        this.reportThrottled(ZID_REPORT, true, TimeUnit.DAYS.toMillis(1L), "zid", zid);
    }

    /**
     * Updates commonData at once, so reports after this call carry the new cuid. The field keeps
     * the value for an init that runs later.
     */
    public void setMtjCuid(String cuid) {
        this.mtjCuid = cuid;
        commonData.put("cuid", cuid);
    }

    /**
     * Every later report goes through this delegate. If init has not run yet, its own argument
     * replaces this one.
     */
    public void setmReportLib(ReportLibInterface mReportLib) {
        this.reportLib = mReportLib;
    }

    /**
     * Uses the same event id as the Map overload, with the string sent as given.
     */
    public void reportWeakPortList(String data){
        int IOT_WEAK_REPORT_VERSION51 = 3341;
        this.reportThrottled(IOT_WEAK_REPORT_VERSION51, false, 0L, "iot_weak_detail", data);
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String,
     * String). Any reflection or invocation failure is logged and the default is returned.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clasz = Class.forName("android.os.SystemProperties");
            Method get = clasz.getMethod("get", new Class[]{String.class, String.class });
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) get.invoke(clasz, new Object[]{key, defaultValue});
        } catch (Exception e) {
            BDLog.w("Reporter", e.toString());
        }
        return value;
    }

    private void reportMacAddresses(Context context) {
        int MAC_ADDRESS = 3350;
        // Throttled by a 7-day window keyed by event id 3350 in the shared store.
        this.reportThrottled(MAC_ADDRESS, true, TimeUnit.DAYS.toMillis(7L), "wlan_mac", Utility.getWlanMac(context), "eth_mac", Utility.getEthMac());
    }

    /**
     * Each detail value becomes its toString and null becomes "". A null detail adds nothing.
     * commonData is added afterwards so its keys win, and tm is set last.
     */
    private Map<String, String> buildReportParams(Map<String, Object> detail) {
        Map<String, String> params = new HashMap<>();

        if (detail != null) {
            for (Map.Entry<String, Object> entry : detail.entrySet()) {
                String val = entry.getValue() == null ? "" : entry.getValue().toString();
                params.put(entry.getKey(), val);
            }
        }

        params.putAll(commonData);
        // A new formatter is made on each call. tm is local time as
        // year-month-day-hour-minute-second joined by hyphens, so 9:05:07 ends in "09-05-07".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ROOT);
        String tmpTimestamps = sdf.format(Calendar.getInstance().getTime());
        params.put("tm", tmpTimestamps);
        return params;
    }
    /**
     * With throttle on, a report goes out only if more than throttleTime ms have passed since the
     * stored send time for this eid. With a one-day window, a call 23 hours after the last send is
     * logged and dropped. A missing entry reads as 0, so the first report always goes. Without
     * throttle every call is sent and nothing is stored.
     */
    private void reportThrottled(int eid, boolean throttle, long throttleTime, Map<String, Object> detail) {
        Map<String, String> data = this.buildReportParams(detail);

        if (throttle) {
            long lastReportTimestamps = storage.get(String.valueOf(eid), 0L);
            long timestamps = Calendar.getInstance().getTime().getTime();
            if (timestamps - lastReportTimestamps > throttleTime) {
                // Stored before report is called, so the window starts even if that call throws.
                storage.put(String.valueOf(eid), timestamps);
                this.logReport(eid, data);
                this.reportLib.report(eid, data);
            } else {
                BDLog.i("Reporter", "ignore the report, exceeding the reporting frequency limit");
            }
        } else {
            this.logReport(eid, data);
            this.reportLib.report(eid, data);
        }
    }

    /**
     * Builds the detail map from alternating arguments. Each even-index element must be a String
     * key followed by its value, and a repeated key keeps its last value.
     */
    private void reportThrottled(int eid, boolean throttle, long throttleTime, Object... kv) {
        Map<String, Object> detail = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            detail.put((String) kv[i], kv[i + 1]);
        }

        reportThrottled(eid, throttle, throttleTime, detail);
    }

    /**
     * Uses the same pairing as the reportThrottled varargs overload, then takes the count-limited
     * path.
     */
    private void reportLimitedCount(int eid, long throttleTime, int limitedCount, Object... kv) {
        Map<String, Object> detail = new HashMap<>();
        for(int i = 0; i < kv.length; i += 2) {
            detail.put((String) kv[i], kv[i + 1]);
        }
        this.reportLimitedCount(eid, throttleTime, limitedCount, detail);
    }

    /**
     * 每个 throttleTime 周期内最多立即上报 limitedCount 次
     */
    private void reportLimitedCount(int eid, long throttleTime, int limitedCount, Map<String, Object> detail) {
        // The record stored per eid is JSON with time (window start) and count (sends so far in
        // the window). Missing or unreadable parts stay 0, and a time of 0 starts a new window.
        boolean throttle = false;
        Map<String, String> data = buildReportParams(detail);
        JSONObject tmp;
        long lastReportTimestamps = 0;
        int count = 0;
        String record = storage.get(String.valueOf(eid), "");

        if(!TextUtils.isEmpty(record)) {
            try {
                tmp = new JSONObject(record);
                if(tmp.has("time")) {
                    lastReportTimestamps = tmp.getLong("time");
                }
                if(tmp.has("count")) {
                    count = tmp.getInt("count");
                }
            } catch (Exception e) {
                BDLog.e("Reporter", e.toString());
            }

        }
        boolean reset = false;
        long timestamps = Calendar.getInstance().getTime().getTime();
        // Example with a one-day window and a limit of 100: with record {time:T,count:5}, a call
        // at T+1h stores count 6 and sends. At count 100 a call is dropped. After T plus one day
        // the record resets to time now and count 1.
        if(timestamps - lastReportTimestamps > throttleTime) {
            reset = true;
            throttle = true;
        } else if(count < limitedCount) {
            throttle = true;
        } else {
            BDLog.i("Reporter", "ignore the report, exceeding the reporting frequency limit");
        }

        // Here throttle means the send is allowed. The record is rewritten before sending, and a
        // failed write is only logged.
        if(throttle) {
            try {
                tmp = new JSONObject();
                tmp.put("time", reset?timestamps: lastReportTimestamps);
                tmp.put("count", reset?1: count + 1);
                storage.put(String.valueOf(eid), tmp);
            } catch (Exception e) {
                BDLog.e("Reporter", e.toString());
            }
            this.logReport(eid, data);
            // Sends through reportNow with no listener, while reportThrottled uses the queued
            // report.
            this.reportLib.reportNow(eid, data, null);
        }

    }

    private void logReport(int id, Map<String, String> data) {
        // Only the printing is skipped; the caller still sends the report.
        if(!this.enabled) {
            return;
        }

        BDLog.i("Reporter", id + "begin-----------");

        for (Map.Entry<String, String> rtr : data.entrySet()) {
            BDLog.i("Reporter", "Reporting %s:%s", rtr.getKey(), rtr.getValue());
        }

        BDLog.i("Reporter", id + "end-------------");

    }

    private String getSourceTypeName(int type) {
        // 0, 1 and 2 map to image, video and audio; any other value, including a negative one,
        // gives other.
        return type == 0?"image":(type == 1?"video":(type == 2?"audio":"other"));
    }
}
