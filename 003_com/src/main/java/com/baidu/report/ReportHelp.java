/*
 * Sends analytics events, each as an event name with a label and sometimes a map of extra
 * key-value pairs. init() sets the shared static state: the context, the SDK flag, the logging
 * switch and the StatService setup. Every report method builds its label or map and passes it to
 * one of the two report() overloads. Those hand the event to a registered ReportInterface, or to
 * StatService once init() has run. Some events measure time between paired calls (projectionStart
 * then projectionEnd, a test start then its quit or time report) or depend on an earlier call (a
 * risk popup before uninstall success, setCurrentType before the TV get in/out events). The
 * first-scan flag is kept in shared preferences.
 */
package com.baidu.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.common.DebugUtil;
import com.baidu.common.Utility;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.process.ProcessUtil;
import com.baidu.hive.Reporter;
import com.baidu.mobstat.CooperService;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ReportHelp {
    INSTANCE;

    private static final String TAG = "ReportHelp";

    private static final String LOG_FORMAT = "Reporting %s:%s";

    private static final String BRAND_NAME = "brand_name";

    private static final String MODEL_NAME = "model_name";

    private static final String APP_NAME = "app_name";

    private static final String MEMORY = "memory";


    private static final String START_UPDATE = "start_update";


    private static final String UPDATE_POPUP = "update_popup";

    private static final String UPDATE_SUCCESSFULLY = "update_successfully";

    private static final String UPDATE_DOWNLOAD_SUCCESSFULLY = "update_download_successfully";


    private static final String DOWNLOAD_APP_BEFORE = "download_app_before";

    private static final String DOWNLOAD_APP_BEFORE_SUCCESS = "download_app_before_success";

    private static final String DOWNLOAD_APP = "download_app";

    private static final String DOWNLOAD_APP_SUCCESS = "download_app_success";

    public static final String DOWNLOAD_SUCCESS = "download_success";

    private static final String INSTALL_OTHER_APP = "install_other_app";

    private static final String SUCCESSFULLY_INSTALL_OTHER_APP = "successfully_install_other_app";

    private static final String INSTALL_OTHER_APP_FAIL = "install_other_app_fail";


    /**
     * Keys ending in an underscore are sent exactly as written, trailing underscore included, so
     * they differ from the same name without it.
     */
    private static final String START_VULNERABILITY = "start_vulnerability_";

    private static final String VULNERABILITY_RESULT = "vulnerability_result";

    private static final String VULNERABILITY_TIME = "vulnerability_time_";

    private static final String START_NETWORK = "start_network";

    private static final String NETWORK_RESULT = "network_result";

    private static final String NETWORK_TIME = "network_time_";

    public static final String START_UPGRADE = "start_upgrade";

    public static final String UPGRADE_SUCCESS = "upgrade_success";


    private static final String TRASH_SELECTED = "trash_selected";

    private static final String CAPTURE_FAIL = "capture_fail";

    private static final String LOOKS_REQUEST = "looks_request";

    private static final String REAL_TIME_APP_DETECT = "real_time_app_detect_";

    private static final String LOOKS_REQUEST_SUCCESS = "looks_request_success";

    private static final String LOOKS_SHOW = "looks_show";

    private static final String LOOKS_SHOW_FAILED = "looks_show_failed";

    private static final String REC_REQUEST = "rec_request";

    private static final String REC_REQUEST_SUCCESS = "rec_request_success";

    private static final String REC_SHOW = "rec_show";

    private static final String DNS_RESULT = "dns_result";

    private static final String GETDNSTIME = "getDnsIPStatus";

    private static final String GETURLIPS = "getIPsUrlByDomainUrl";

    private static final String DNS_TOAST = "dns_toast";

    private static final String SPACE_CLEAN_READY = "space_clean_ready";

    private static final String PROJECT_TIME = "projection_time";

    private static final String PROJECT_TIME_NOT_ROO = "play_time_non_roo";

    private static final String PROCESS_QUICKLY = "process_quickly_";

    private static final String OPEN_QUICK_APP = "open_quick_app";

    private static final String OPEN_QUICK_OTHER = "open_quick_other";

    private static final String PATH_TRASH_SCAN = "path_trash_scan";

    private static final String PATH_TRASH_CLEAN = "path_trash_clean";

    private static final String RESULT_TRASH_SCAN = "result_trash_scan";

    private static final String END_TRASH_SCAN = "end_trash_scan_";

    private static final String END_TRASH_CLEAN = "end_trash_clean_";

    private static final String CLICK_QUICKLY_OPTIMIZE = "click_quickly_optimize";

    private static final String EXIT_PAGE_AFTER_OPTIMIZE = "exit_page_after_optimize";

    private static final String END_MEMORY_SCAN = "end_memory_scan_";

    private static final String END_MEMORY_CLEAN = "end_memory_clean";

    private static final String SPACE_LESS_EIGHTH = "space_less_eighth";

    private static final String SPACE_LESS_FIVEH = "space_less_fiveh";

    private static final String SPACE_LESS_THREEH = "space_less_threeh";

    private static final String M_SCAN_END_QUICK = "m_scan_end_quick";

    private static final String T_SCAN_END_QUICK = "t_scan_end_quick";

    private static final String CLEAN_END_QUICK = "clean_end_quick";

    private static final String MEMORY_SEVENTY = "memory_seventy";

    private static final String MEMORY_EIGHTY = "memory_eighty";

    private static final String MEMORY_NINTY = "memory_ninty";

    private static final String RISK_APP_POPUP = "risk_app_popup";

    private static final String RISK_APP = "risk_app";

    private static final String UNINSTALL_SUCCESSFULLY = "uninstall_successfully";

    private static final String SET_CLICK = "set_click";

    private static final String FIND_RISK_APP = "find_risk_app";

    private static final String CLICK_SUGGESTION = "click_suggestion";

    private static final String RESULT_NETWORK_TEST = "result_network_test";

    private static final String START_NETWORK_TEST = "start_network_test";

    private static final String TIME_NETWORK_TEST = "time_network_test_";


    public static final String CLICK_CLEAN_SPEED = "click_clean_speed";

    public static final String START_SCAN_CLEAN_SPEED = "start_scan_clean_speed";

    public static final String QUIT_SCAN_CLEAN_SPEED = "quit_scan_clean_speed";

    public static final String END_SCAN_CLEAN_SPEED = "end_scan_clean_speed";

    public static final String QUIT_CLEAN_SPEED = "quit_clean_speed";

    public static final String END_CLEAN_SPEED = "end_clean_speed";

    private static final String CLEAN_AUTO_CLEAN = "clean_auto_clean";

    private static final String SETTING_AUTOCLEAN = "setting_auto";


    private static final String START_MEASURING_SPEED = "start_measuring_speed";

    private static final String QUIT_MEASURING_SPEED = "quit_measuring_speed_";

    private static final String RESULT_MEASURING_SPEED = "result_measuring_speed";

    private static final String MEMORY_CLEAN_READY = "memory_clean_ready";

    private static final String CLICK_UPGRADE = "click_upgrade";

    private static final String CLICK_RESULT_SPEED = "click_result_speed";

    private static final String REC_FAILED = "rec_failed";

    private static final String CLICK_ROO_CON = "click_roo_con";

    private static final String REAL_TIME_UNINSTALL_SUCCESS = "real_time_uninstall_success";

    private static final String CLICK_UNINSTALL = "click_uninstall";

    private static final String HOME_DETECT_RESULT = "home_detect_result";

    private static final String HOME_DETECT_USER = "home_detect_user_";

    private static final String HOME_DETECT_TIME = "home_detect_time_";

    private static final String OPEN_HOME_PAGE = "open_home_page";

    private static final String QUIT_HOME_PAGE = "quit_home_page_";

    private static final String QUICKLY_UNINSTALL_SUCCESSFULLY = "quickly_uninstall_successfully";

    private static final String CLICK_QUICKLY_UNINSTALL = "click_quickly_uninstall";

    private static final String SAFETY_RESULT = "safety_result";

    private static final String SAFETY_RESULT_TIME = "safety_result_time_";

    private static final String QUIT_SAFETY = "quit_safety";

    private static final String START_SAFETY = "start_safety";

    public static final String START_QUICK_SAFETY = "start_qucik_safety";

    public static final String RESULT_QUICK_SAFETY = "result_qucik_safety";

    public static final String VULNE_REPAIR_ENTRANCE = "vulne_repair_entrance";

    public static final String VULNE_REPAIR_TOAST = "vulne_repair_toast";

    public static final String VULNE_REPAIR_DETAIL = "vulne_repair_view_detail";

    public static final String VULNE_REPAIR_OPEN = "vulne_repair_open";

    private static final String SAFERT_INIT_TIME = "safety_init_time";

    private static final String WIFI_RISK_DESC = "wifi_risk_desc";

    private static final String RISK_AFTER_OPTIMIZE = "risk_after_optimize";

    private static final String WIFI_TOAST = "wifi_toast";

    private static final String UPDATE_POPUP_CLICK = "update_popup_click";

    private static final String RISK_APP_POPUP_CLICK = "risk_app_popup_click";

    public static final String SAFE_DNS_TOAST = "safe_dns_toast";

    public static final String SET_DNS_OFF = "set_dns_off";

    private static final String QUIT_NETWORK_TEST = "quit_network_test_";

    public static final String PRIVACE_SAFETY_ENTRY = "open_privacy_security";

    public static final String PRIVACE_SAFETY_APPERA = "privacy_security_appear";

    public static final String UNINSTALL_PRIVACY_PKG = "uninstall_privacy";

    public static final String ANTI_MONITOR_RECHECK = "click_retest(antimon)";

    public static final String ANTI_MONITOR_OPTIMIZER = "click_optimization(antimon)";

    public static final String ARP_TOAST = "arp_toast";

    public static final String ARP_SET = "arp_set";

    public static final String START_ANTI_MONITORING = "start_anti_monitoring";

    public static final String ANTI_MONITOR_RESULT = "result_anti_monitoring";

    /**
     * Stores the context given to init() and passes it to every StatService call; it stays null
     * until init() runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context ctx = null;
    /**
     * Copied from Utility.isSdk() inside init(). Before that it is false, so a host that only sets
     * a ReportInterface always gets the non-SDK labels and events.
     */
    private static boolean isSdk = false;

    private static final String LOOKS_TV_GET_IN = "looks_tv_get_in";

    private static final String LOOKS_TV_GET_OUT = "looks_tv_get_out";

    private static final String REC_TV_GET_IN = "rec_tv_get_in";

    private static final String REC_TV_GET_OUT = "rec_tv_get_out";

    private static final String SCR_TV_GET_IN = "scr_tv_get_in";

    private static final String SCR_TV_GET_OUT = "scr_tv_get_out";

    /**
     * type, title, isFromRoo and projectionStartTime are written together by projectionStart and
     * read back by projectionEnd, so a new start replaces an unfinished one.
     */
    private String type;
    private String title;
    /**
     * Holds "ios" or "android" once setCurrentType has run; until then it is null and is sent as
     * such by the TV get in/out events, the install event and the screen success map.
     */
    private String systemBrand;
    private boolean isFromRoo;
    private long projectionStartTime;

    private static final String receive_link = "receive_link_";
    private static final String play_success = "play_success_";
    private static final String play_fail = "play_fail";

    private static final String start_scr = "start_scr";

    private static final String rec_tv_get = "rec_tv_get";
    private static final String rec_src_start = "rec_src_start";
    private static final String REC_SRC_SUCCESS = "rec_src_success";
    private static final String rec_src_fail = "rec_src_fail";
    private static final String looks_tv_get = "looks_tv_get";
    private static final String looks_start = "looks_start";
    private static final String LOOKS_SRC_SUCCESS = "looks_src_success";
    private static final String looks_src_fail = "looks_src_fail";
    private static final String dlna_start = "dlna_start";
    private static final String SCR_TV_SUCCESS = "scr_tv_success";

    private static final String SCR_FAIL = "scr_fail";

    private static final String scr_tv_get = "scr_tv_get";

    private static final String COMPETING = "competing";


    /**
     * Volatile so that a thread calling report() sees the flag that init() set on another thread.
     */
    private volatile boolean isInited = false;
    /**
     * Decided once in init(); it only switches on the info logging of each event and its extra
     * pairs, and has no effect on what is sent.
     */
    private boolean showLog;

    /**
     * Starts as an empty string, and projectionStart turns null into an empty string, so the
     * compareTo in reportSdkDlnaPlayfail always has a non-null value to compare.
     */
    private String playSrc = "";

    /**
     * When non-null, it receives every event from both report() overloads, and StatService and the
     * isInited check are skipped.
     */
    private ReportInterface reportInterface;

    /**
     * Maps package names to display names; reportCompeting looks up each installed package here
     * and reports the names of the matches.
     */
    private static Map<String, String> competings = new HashMap<>();
    /**
     * Key-value pairs with fixed keys and the device's Build values, taken once at class load;
     * putEntry copies them into event maps as they are.
     */
    private static final Map.Entry<String, String> BRAND;
    private static final Map.Entry<String, String> MODEL;
    /**
     * Holds brand and model joined by "+", used only by the non-SDK form of reportLooksShowFailed.
     */
    private static final String BRANDANDMANUFACTURER;

    static {
        competings.put("com.wukongtv.wkhelper", "悟空遥控器");
        competings.put("com.hpplay.happyplay.aw", "乐播投屏");
        competings.put("com.ktcp.video", "云视听");
        competings.put("com.ktcp.tvvideo", "系统云视听");
        competings.put("cn.beevideo", "蜜蜂视频");
        competings.put("net.myvst.v2", "VST");

        BRAND = new AbstractMap.SimpleEntry<>("品牌", android.os.Build.BRAND);
        MODEL = new AbstractMap.SimpleEntry<>("型号", Build.MODEL);
        BRANDANDMANUFACTURER = android.os.Build.BRAND + "+" + Build.MODEL;
    }

    /**
     * Set by reportRiskAppPopup and read by reportUninstallSuccess. Its initial zero makes the
     * elapsed time equal to the whole wall-clock time, so no uninstall is counted before a popup
     * has been reported.
     */
    private long lastRiskAppPopupTime = 0;

    /**
     * Sets up StatService for TV use with debug off and the given channel, starts it, and turns
     * feed tracking off. init() calls it after the static context has been stored.
     */
    public static void initMtj(Context ctx, String supply) {
        StatService.setForTv(ctx, true);
        StatService.setDebugOn(false);
        StatService.setAppChannel(ctx, supply, true);
        // auto tracing is bound to the stored context, not the parameter
        StatService.autoTrace(ReportHelp.ctx, true, false);
        // Starts collection with the parameter context, while auto tracing above uses the stored
        // one.
        StatService.start(ctx);
        StatService.setFeedTrack(MtjConfig.FeedTrackStrategy.TRACK_NONE);
    }

    /**
     * Runs only once per process. Later calls return at once even with a different context or
     * channel, so the first channel id wins.
     */
    public void init(Context context, String channelId) {
        if (isInited) {
            return;
        }

        BDLog.i(TAG, "init");

        // The flag is raised before the setup work, so a repeated call during that work also
        // returns early instead of running setup twice.
        isInited = true;

        CooperService cp = new CooperService();
        // Passes the CUID that StatService's CooperService computes to the Reporter singleton, so
        // both report under the same device id.
        Reporter.getInstance().setMtjCuid(cp.getCUID(context, true));

        // Must run before any event that reads the first-scan flag (reportQuitSafety,
        // reportStartSafety, reportSafetyResultTime).
        SharedPreferenceUtil.INSTANCE.init(context);

        // Utility must be set up before isSdk, autoGetSupply and isDebug are read on the next two
        // lines.
        Utility.init(context);
        isSdk = Utility.isSdk();
        // Logging is turned on if the supply string contains "test", or in a debug build, or in a
        // test version whose current process name contains "rootv".
        showLog = Utility.autoGetSupply(context).contains("test") || Utility.isDebug() || (DebugUtil.isTestVersion(context) && ProcessUtil.getCurrentProcessName().contains("rootv"));

        // Stored before initMtj because initMtj's autoTrace reads this static field rather than
        // its parameter.
        ctx = context;
        initMtj(ctx, channelId);
    }

    /**
     * Lets a host (the Cast app's RooServer) take every event: report() then hands events to it
     * instead of StatService, and works without init().
     */
    public void setReportInterface(ReportInterface reportInterface) {
        this.reportInterface = reportInterface;
    }

    /**
     * Sends an event with a plain label. Events are dropped with a log line when neither a
     * ReportInterface is set nor init() has run, and nothing queues them for later.
     */
    public void report(String event, String label) {
        // A host that set a ReportInterface receives the event itself, with or without init().
        if (reportInterface != null) {
            reportInterface.onEvent(event, label);
            return;
        }
        if (!isInited) {
            BDLog.i(TAG, "no inited");
            return;
        }

        if (showLog) {
            BDLog.i(TAG, LOG_FORMAT, event, label);
        } else {
            // With logging off, only a fixed debug line is written under the "real_time" tag, not
            // the event itself.
            BDLog.d("real_time", "doesn't show log");
        }
        StatService.onEvent(ctx, event, label);
    }

    /**
     * Same routing as the label-only overload, but the map travels with the event to the interface
     * or to StatService.
     */
    public void report(String event, String label, Map<String, String> m) {
        if (reportInterface != null) {
            reportInterface.onEventWithArgs(event, label, m);
            return;
        }
        if (!isInited) {
            BDLog.i(TAG, "no inited");
            return;
        }

        if (showLog) {
            BDLog.i(TAG, LOG_FORMAT, event, label);
            // Each extra pair is logged as its own line, with the key appended to the event name,
            // for example "memory:key".
            for (Map.Entry<String, String> n : m.entrySet()) {
                BDLog.i(TAG, LOG_FORMAT, event + ":" + n.getKey(), n.getValue());
            }
        }
        // Each call counts as one occurrence of the event, together with its label and pairs.
        StatService.onEvent(ctx, event, label, 1, m);
    }

    public static enum CaptureType {
        inner, media, adb
    }

    /**
     * Only 0 and 1 have their own values; every other integer, negatives included, maps to adb.
     */
    public static CaptureType int2CaptureType(int i) {
        if (i == 0) {
            return CaptureType.inner;
        } else if (i == 1) {
            return CaptureType.media;
        } else {
            return CaptureType.adb;
        }
    }

    /**
     * In SDK mode the event becomes SCR_FAIL with just brand and model, and the reason and type
     * are not sent. Otherwise CAPTURE_FAIL carries "why+type", for example "timeout+media".
     */
    public void reportCaptureFail(String why, CaptureType type) {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);

            report(SCR_FAIL, "", map);
        } else {
            report(CAPTURE_FAIL, why + "+" + type.name());
        }
    }

    public void reportRecFail(String why, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            // The model and the reason are joined without a separator, so model "X1" and reason
            // "timeout" give "X1timeout".
            map.put("型号+失败原因", MODEL.getValue() + why);
            report(REC_FAILED, "", map);
        } else {
            report(REC_FAILED, why + "+" + type.name());
        }
    }

    public void reportLooksStart() {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);

            report(looks_start, "", map);
        }
    }

    public void reportLooksSrcSuccess(long time, CaptureType type) {

        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            // Model and elapsed time are joined by "+", so model "X1" and 350 give "X1+350".
            map.put("型号+截图成功耗时", MODEL.getValue() + "+" + time);
            report(LOOKS_SRC_SUCCESS, "", map);
        } else {
            report(LOOKS_SRC_SUCCESS, type.name());
        }
    }

    /**
     * The form without the capture time: in SDK mode only brand and model are sent.
     */
    public void reportLooksSrcSuccess(CaptureType type) {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(LOOKS_SRC_SUCCESS, "", map);
        } else {
            report(LOOKS_SRC_SUCCESS, type.name());
        }
    }

    public void reportLooksRequest(CaptureType type) {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);

            report(LOOKS_REQUEST, "", map);
        } else {
            report(LOOKS_REQUEST, type.name());
        }
    }

    /**
     * This and the other five TV get in/out methods send nothing in SDK mode and otherwise use
     * systemBrand as the label.
     */
    public void reportLooksTvGetIn() {
        if (isSdk) {
            return;
        }
        report(LOOKS_TV_GET_IN, systemBrand);
    }

    public void reportLooksTvGetOut() {
        if (isSdk) {
            return;
        }
        report(LOOKS_TV_GET_OUT, systemBrand);
    }

    public void reportScrTvGetIn() {
        if (isSdk) {
            return;
        }
        report(SCR_TV_GET_IN, systemBrand);
    }

    public void reportScrTvGetOut() {
        if (isSdk) {
            return;
        }
        report(SCR_TV_GET_OUT, systemBrand);
    }

    public void reportRecTvGetIn() {
        if (isSdk) {
            return;
        }
        report(REC_TV_GET_IN, systemBrand);
    }

    public void reportRecTvGetOut() {
        if (isSdk) {
            return;
        }
        report(REC_TV_GET_OUT, systemBrand);
    }

    /**
     * In SDK mode only brand, model and duration are sent, and raced, trackCnt and capturedTime
     * are dropped; the other mode sends no device fields.
     */
    public void reportLooksRequestSuccess(String raced, int trackCnt, long capturedTime, long duration, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();

            putEntry(map, BRAND);
            putEntry(map, MODEL);
            map.put("颜值比拼请求成功耗时", duration + "");

            report(LOOKS_REQUEST_SUCCESS, "", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("total", trackCnt + "");
            map.put("detail", raced);
            map.put("type", type.name());
            // Capture time, duration and type joined by "+", so 120, 800 and media give
            // "120+800+media".
            map.put("time", capturedTime + "+" + duration + "+" + type.name());

            report(LOOKS_REQUEST_SUCCESS, "", map);
        }
    }

    public void reportLooksShow(int total, int tvGotCount) {
        if (isSdk) {
            return;
        }

        // The label says success only when every item reached the TV: total 5 with 5 received
        // gives "success+5+5", with 3 received "failed+5+3".
        report(LOOKS_SHOW, (tvGotCount == total ? "success" : "failed") + "+" + total + "+" + tvGotCount);
    }

    public void reportRecShow(int total, int tvGotCount) {
        if (isSdk) {
            return;
        }

        report(REC_SHOW, (tvGotCount == total ? "success" : "failed") + "+" + total + "+" + tvGotCount);
    }

    /**
     * A null name sends nothing. The label joins model and name with no separator, and only this
     * install event adds the brand_name pair.
     */
    public void reportInstallOtherApp(String name) {
        if (isSdk) {
            return;
        }

        if (name != null) {
            // Manufacturer and model are concatenated with no separator here, unlike the
            // "+"-joined brand/model values elsewhere in this class.
            String model = Build.MANUFACTURER + android.os.Build.MODEL;
            Map<String, String> params = new HashMap<>();
            params.put(APP_NAME, name);
            params.put(MODEL_NAME, model);
            params.put(BRAND_NAME, systemBrand);

            report(INSTALL_OTHER_APP, model + name, params);
        }
    }

    public void reportSucInstallOtherApp(String name) {
        if (isSdk) {
            return;
        }

        if (name != null) {
            String model = Build.MANUFACTURER + android.os.Build.MODEL;
            Map<String, String> params = new HashMap<>();
            params.put(APP_NAME, name);
            params.put(MODEL_NAME, model);

            report(SUCCESSFULLY_INSTALL_OTHER_APP, model + name, params);
        }
    }

    /**
     * Nothing is sent if either argument is null. The info is appended to both the app name and
     * the model values, so each pair carries it.
     */
    public void reportFailInstallOtherApp(String info, String appName) {
        if (isSdk) {
            return;
        }

        if (info == null || appName == null) {
            return;
        }
        String model;
        model = Build.MANUFACTURER + android.os.Build.MODEL;
        Map<String, String> params = new HashMap<>();
        params.put(APP_NAME, appName + info);
        params.put(MODEL_NAME, model + info);

        report(INSTALL_OTHER_APP_FAIL, model + appName, params);
    }


    /**
     * Both buckets go in one MEMORY event, under the same keys the single-value overloads use, so
     * the data can be combined on the receiving side.
     */
    public void reportRemainderCapacity(long firstCapacity, float secondCapacity) {
        if (isSdk) {
            return;
        }

        Map<String, String> m = new HashMap<>();
        m.put("moudlname+剩余内存大小", capacityBucket(firstCapacity));
        m.put("moudlname+剩余空间百分比", percentBucket(secondCapacity));
        report(MEMORY, "", m);
    }

    /**
     * Reports the free storage in bytes as a size bucket after manufacturer and model, with the
     * same bounds as the two-value form.
     */
    public void reportRemainderCapacity(long firstCapacity) {
        if (isSdk) {
            return;
        }

        Map<String, String> m = new HashMap<>();
        m.put("moudlname+剩余内存大小", capacityBucket(firstCapacity));
        report(MEMORY, "", m);
    }

    /**
     * Reports the free share of storage (a fraction from 0 to 1) as a percent bucket, with the
     * same bounds as the two-value form. The context is the caller's process context; the event
     * goes through report() like every other.
     */
    public void reportRemainderCapacity(Context context, float secondCapacity) {
        if (isSdk) {
            return;
        }

        Map<String, String> m = new HashMap<>();
        m.put("moudlname+剩余空间百分比", percentBucket(secondCapacity));
        report(MEMORY, "", m);
    }

    /**
     * Turns bytes into whole mebibytes with integer division, then picks a bucket after
     * manufacturer and model. For example 157286400 bytes is 150 and falls in "100M-200M".
     * 104857599 bytes truncates to 99 and is "<100M".
     */
    private static String capacityBucket(long firstCapacity) {
        long showCapacity = firstCapacity / 1024 / 1024;
        String str;
        if (showCapacity < 100) {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +<100M";
        } else if (showCapacity <= 200) {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +100M-200M";
        } else if (showCapacity <= 300) {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +200M-300M";
        } else if (showCapacity <= 500) {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +300M-500M";
        } else if (showCapacity <= 1024) {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +500M-1G";
        } else if (showCapacity <= 3072) {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +1G-3G";
        } else {
            str = Build.MANUFACTURER + android.os.Build.MODEL + " +>3G";
        }
        return str;
    }

    /**
     * Expects a fraction, not a percent: 0.75 lands in "70%-80%" and 75 in ">90%". Exactly 0.6 is
     * not below 0.6 and goes to "60%-70%".
     */
    private static String percentBucket(float secondCapacity) {
        String showPercent;
        if (secondCapacity < 0.6) {
            showPercent = Build.MANUFACTURER + android.os.Build.MODEL + " +<60%";
        } else if (secondCapacity <= 0.7) {
            showPercent = Build.MANUFACTURER + android.os.Build.MODEL + " +60%-70%";
        } else if (secondCapacity <= 0.8) {
            showPercent = Build.MANUFACTURER + android.os.Build.MODEL + " +70%-80%";
        } else if (secondCapacity <= 0.9) {
            showPercent = Build.MANUFACTURER + android.os.Build.MODEL + " +80%-90%";
        } else {
            showPercent = Build.MANUFACTURER + android.os.Build.MODEL + " +>90%";
        }
        return showPercent;
    }


    public void reportClickFeedback() {
        report(SET_CLICK, "");
    }

    public void reportClickUpgrade() {
        report(CLICK_UPGRADE, "");
    }

    /**
     * The update-flow events here all send nothing in SDK mode and label the event with
     * manufacturer and model joined without a separator.
     */
    public void reportStartUpdate() {
        if (isSdk) {
            return;
        }

        report(START_UPDATE, Build.MANUFACTURER + android.os.Build.MODEL);
    }


    public void reportUpdatePopup() {
        if (isSdk) {
            return;
        }

        report(UPDATE_POPUP, Build.MANUFACTURER + android.os.Build.MODEL);
    }

    /**
     * Sent in both modes; the pair records which button closed the update popup.
     */
    public void reportUpdatePopupClick(boolean isUpdata) {
        Map<String, String> map = new HashMap<>();
        if (isUpdata) {
            map.put("点击按钮", "确认");
        } else {
            map.put("点击按钮", "取消");
        }
        report(UPDATE_POPUP_CLICK, "", map);
    }


    public void reportUpdateDownloadSuccessfully() {
        if (isSdk) {
            return;
        }

        report(UPDATE_DOWNLOAD_SUCCESSFULLY, Build.MANUFACTURER + android.os.Build.MODEL);
    }

    public void reportUpdateSuccessfully() {
        if (isSdk) {
            return;
        }

        report(UPDATE_SUCCESSFULLY, Build.MANUFACTURER + android.os.Build.MODEL);
    }

    /**
     * The name goes in as is, so a null name is sent as a null value and as "null" in the label.
     */
    public void reportDownloadAppBefore(String name) {
        if (isSdk) {
            return;
        }

        String model = Build.MANUFACTURER + android.os.Build.MODEL;
        Map<String, String> params = new HashMap<>();
        params.put(APP_NAME, name);
        params.put(MODEL_NAME, model);

        report(DOWNLOAD_APP_BEFORE, model + name, params);
    }

    /**
     * The label and name are joined without a separator into one value.
     */
    public void downloadSuccess(String lable, String name) {
        Map<String, String> m = new HashMap<>();
        m.put("待升级的插件名+版本号", lable + name);
        report(DOWNLOAD_SUCCESS, "", m);

    }

    public void reportDownloadBeforeSuccess(String name) {
        if (isSdk) {
            return;
        }

        String model;
        model = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
        Map<String, String> params = new HashMap<>();
        params.put(APP_NAME, name);
        params.put(MODEL_NAME, model);

        report(DOWNLOAD_APP_BEFORE_SUCCESS, model + name, params);
    }

    /**
     * Unlike its neighbours, this download event has no SDK check, so it is sent in both modes.
     */
    public void reportDownloadApp(String name) {
        String model;
        model = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
        Map<String, String> params = new HashMap<>();
        params.put(APP_NAME, name);
        params.put(MODEL_NAME, model);

        report(DOWNLOAD_APP, model + name, params);
    }

    public void reportDownloadSuccess(String name) {
        if (isSdk) {
            return;
        }

        String model;
        model = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
        Map<String, String> params = new HashMap<>();
        params.put(APP_NAME, name);
        params.put(MODEL_NAME, model);

        report(DOWNLOAD_APP_SUCCESS, model + name, params);
    }


    public void reportVulnerabilityTime(String s) {
        report(VULNERABILITY_TIME, s);
    }

    /**
     * Joins brand, model and OS release with "+" and adds the detail in parentheses, for example
     * "B+M+9+(d)".
     */
    public void reportVulnerabilityResult(String detail) {
        String model = android.os.Build.BRAND + "+" + android.os.Build.MODEL + "+" + Build.VERSION.RELEASE;
        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号+系统版本号+漏洞明细", model + "+(" + detail + ")");
        report(VULNERABILITY_RESULT, "", m);
    }

    public void reportStartVulnerability() {
        report(START_VULNERABILITY, "");
    }

    public void startUpgrade(String name, String currentLine) {
        Map<String, String> m = new HashMap<>();
        m.put("待升级的插件名+版本号", name + currentLine);

        report(START_UPGRADE, "", m);
    }

    public void upgradeSuccess(String name, String upgradedLine) {
        Map<String, String> m = new HashMap<>();
        m.put("升级的插件名+升级后版本号", name + upgradedLine);

        report(UPGRADE_SUCCESS, "", m);
    }

    public void networkResult(String text) {
        Map<String, String> m = new HashMap<>();
        m.put("风险明细", text);
        report(NETWORK_RESULT, "", m);
    }

    /**
     * Takes milliseconds. Negatives report "-1", up to 60000 reports whole seconds (45000 gives
     * "45", 60000 gives "60"), and longer times report minute bands such as "1—2分钟" for 90000.
     */
    public void networkTime(long time) {
        if (time < 0) {
            report(NETWORK_TIME, "-1");
            return;
        }

        if (time <= 60000) {
            report(NETWORK_TIME, time / 1000 + "");
        } else if (time <= 120000) {
            report(NETWORK_TIME, "1—2分钟");
        } else if (time <= 3 * 60 * 1000) {
            report(NETWORK_TIME, "2-3分钟");
        } else {
            report(NETWORK_TIME, "3分钟以上");
        }
    }

    public void reportTrashSelected(String bigTrashTotal, String audioTrash, String picTrash, String viedoTrash) {
        Map<String, String> m = new HashMap<>();
        m.put("大文件垃圾总量", bigTrashTotal);
        m.put("视频垃圾量", viedoTrash);
        m.put("音频垃圾量", audioTrash);
        m.put("图片垃圾量", picTrash);
        report(TRASH_SELECTED, "", m);
    }

    /**
     * In SDK mode the reason goes after the model with no separator; otherwise the label is
     * "reason+brand+model".
     */
    public void reportLooksShowFailed(String type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号+失败原因", MODEL.getValue() + type);
            report(LOOKS_SHOW_FAILED, "", map);
        } else {
            report(LOOKS_SHOW_FAILED, type + "+" + BRANDANDMANUFACTURER);
        }
    }

    /**
     * The reason travels with the capture type as "why+type".
     */
    public void reportLooksShowFailed(String why, CaptureType type) {
        reportLooksShowFailed(why + "+" + type.name());
    }

    /**
     * Uses raw types so that any entry, such as BRAND or MODEL, can be copied into the event maps
     * without casts. An existing key is overwritten.
     */
    public static void putEntry(Map map, Map.Entry entry) {
        map.put(entry.getKey(), entry.getValue());
    }

    /**
     * A null or empty toast sends nothing. The toast text follows the model directly with no
     * separator.
     */
    public void reportRiskWifi(String toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }

        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号+toast内容", android.os.Build.BRAND + "+" + Build.MODEL + toast);
        report(WIFI_TOAST, "", m);
    }


    /**
     * This and the other methods whose constants are in lower case send their event only in SDK
     * mode and do nothing otherwise.
     */
    public void reportLooksSrcFail() {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(looks_src_fail, "", map);
        }
    }

    public void reportRecSrcFail() {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(rec_src_fail, "", map);
        }
    }

    public void reportRecSrcSuccess(long time, CaptureType type) {

        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号+截图成功耗时", MODEL.getValue() + "+" + time);
            report(REC_SRC_SUCCESS, "", map);
        } else {
            report(REC_SRC_SUCCESS, type.name());
        }
    }

    /**
     * The form without the capture time: in SDK mode only brand and model are sent.
     */
    public void reportRecSrcSuccess(CaptureType type) {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(REC_SRC_SUCCESS, "", map);
        } else {
            report(REC_SRC_SUCCESS, type.name());
        }
    }

    public void reportRecTvGet() {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(rec_tv_get, "", map);
        }
    }

    public void reportrecSrcStart() {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(rec_src_start, "", map);
        }
    }

    public void reportRecRequest(CaptureType type) {

        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(REC_REQUEST, "", map);
        } else {
            report(REC_REQUEST, type.name());
        }
    }

    public void reportLooksTvGet() {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(looks_tv_get, "", map);
        }
    }

    public void reportScrTvGet() {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(scr_tv_get, "", map);
        }
    }

    /**
     * In SDK mode only brand, model, person count and duration are sent; otherwise raced, total,
     * type and a "capture+duration+type" time string, with personCount dropped.
     */
    public void reportRecRequestSuccess(int personCount, String raced, int total, long captureTime, long duration, CaptureType type) {

        if (isSdk) {
            Map<String, String> map = new HashMap<>();

            putEntry(map, BRAND);
            putEntry(map, MODEL);
            map.put("识别出来的人数", personCount + "");
            map.put("人物识别请求成功耗时", duration + "");

            report(REC_REQUEST_SUCCESS, "", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("raced", raced);
            map.put("total", total + "");
            map.put("type", type.name());
            map.put("time", captureTime + "+" + duration + "+" + type.name());

            report(REC_REQUEST_SUCCESS, "", map);
        }
    }

    public void reportAvpDetect(String pkg) {
        report(REAL_TIME_APP_DETECT, pkg);
    }

    public void reportDNSTime(long time) {
        report(GETDNSTIME, time + "");
    }

    public void reportURLToIpTime(String url, long time) {
        Map<String, String> m = new HashMap<>();
        m.put("url", url);
        m.put("time", time + "");
        report(GETURLIPS, "", m);
    }

    public void dnsResult(String ip) {
        report(DNS_RESULT, ip);
    }

    public void reportRiskDNS() {
        report(DNS_TOAST, android.os.Build.BRAND + "+" + Build.MODEL);
    }

    public void reportSetDnsOff() {
        report(SET_DNS_OFF, "");
    }

    public void reportSafeDnsToast() {
        report(SAFE_DNS_TOAST, "");
    }

    public void reportCleanReady() {
        report(SPACE_CLEAN_READY, "");
    }

    public void reportMemoryCleanReady() {
        report(MEMORY_CLEAN_READY, "");
    }

    /**
     * Both branches send SCR_TV_SUCCESS. The non-SDK map carries type, "time+type" and
     * systemBrand, which is null before setCurrentType.
     */
    public void reportScrTvSuccess(long time, CaptureType type) {
        if (isSdk) {
            Map<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            map.put("型号+截图成功耗时", MODEL.getValue() + "+" + time);
            report(SCR_TV_SUCCESS, "", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("type", type.name());
            map.put("time", time + "+" + type.name());
            map.put("brand_name", systemBrand);
            report(SCR_TV_SUCCESS, "", map);
        }
    }


    public void reportStartScr() {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(start_scr, "", map);
        }
    }

    public void reportSdkLaunchDlna() {
        if (isSdk) {
            HashMap<String, String> map = new HashMap<>();
            putEntry(map, BRAND);
            putEntry(map, MODEL);
            report(dlna_start, "", map);
        }
    }

    /**
     * Sent in both modes whenever action is non-empty. The label is "source+action", and only the
     * "video" action is rewritten.
     */
    public void reportSdkDlnaPlayfail(String action, boolean isRoo, String url) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("video".compareTo(action) == 0) {
            // A local play, as recorded by projectionStart, is reported with a fixed label, so its
            // path is never sent.
            if ("本地".compareTo(playSrc) == 0) {
                action = "本地视频";
            } else if (!TextUtils.isEmpty(url)) {
                // keep only the scheme and host part of the url
                int index = url.indexOf("/", url.indexOf("://") + 3);
                action = index == -1
                        ? url
                        : url.substring(0, index);
            }
        }

        // The flag chooses between the two source prefixes, roo or other, that projectionStart
        // also uses.
        String source = isRoo
                ? "roo"
                : "other";

        HashMap<String, String> map = new HashMap<>();
        putEntry(map, BRAND);
        putEntry(map, MODEL);
        report(play_fail, source + "+" + action, map);
    }

    /**
     * Reports which of the known competing apps are installed, by their names joined with commas
     * (for example "VST,蜜蜂视频"); with none installed an empty label is still sent.
     */
    public void reportCompeting(Context context) {
        StringBuilder apps = new StringBuilder();
        // The whole installed list is scanned, and names are joined in the order the package
        // manager returns packages.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pack : packs) {
            String appName = competings.get(pack.packageName);
            if (appName != null) {
                // A comma goes in only before the second and later names, so there is no leading
                // or trailing comma.
                if (apps.length() != 0) {
                    apps.append(",");
                }
                apps.append(appName);
            }
        }
        report(COMPETING, apps.toString());
    }

    /**
     * Called when a cast starts playing: keeps the source, title, content type and origin for
     * projectionEnd and reports the successful start as "source+type", source being roo or other.
     */
    public void projectionStart(String playSrc, String title, String type, boolean isFromRoo) {
        // Null is stored as an empty string so that projectionEnd's "playsrc" pair and the
        // compareTo in reportSdkDlnaPlayfail are never given null.
        this.playSrc = playSrc == null ? "" : playSrc;
        this.title = title;
        this.type = type;
        this.isFromRoo = isFromRoo;
        // A non-zero start time marks a cast as running; projectionEnd tests for zero to tell
        // whether there is one.
        this.projectionStartTime = System.currentTimeMillis();

        HashMap<String, String> map = new HashMap<>();
        putEntry(map, BRAND);
        putEntry(map, MODEL);
        report(play_success, (isFromRoo ? "roo" : "other") + "+" + type, map);
    }

    /**
     * Called when the player is released: reports how long the cast played, as projection_time
     * for casts from the Roo app and play_time_non_roo for the others. Without a started cast
     * nothing is sent.
     */
    public void projectionEnd() {
        if (projectionStartTime == 0) {
            return;
        }
        // Integer division drops the remaining milliseconds: 95400 ms of play gives 95 seconds,
        // which formatTime turns into "1-2分钟".
        long seconds = (System.currentTimeMillis() - projectionStartTime) / 1000;
        // Reset before reporting, so a second projectionEnd without a new start sends nothing.
        projectionStartTime = 0;

        Map<String, String> m = new HashMap<>();
        // Type and title are replaced by empty strings when null, so the map never carries null
        // for them.
        m.put("type", type == null ? "" : type);
        m.put("title", title == null ? "" : title);
        m.put("playsrc", playSrc);
        report(isFromRoo ? PROJECT_TIME : PROJECT_TIME_NOT_ROO, formatTime(seconds), m);
    }

    public void reportCleanAutoClean(String type) {
        Map<String, String> m = new HashMap<>();
        m.put("触发类型", type);
        report(CLEAN_AUTO_CLEAN, "", m);
    }

    public void reportAutoCleanSetting(boolean isOn) {
        Map<String, String> m = new HashMap<>();
        if (isOn) {
            m.put("关闭和开启情况", "off_to_on_auto");
        } else {
            m.put("关闭和开启情况", "on_to_off_auto");
        }
        report(SETTING_AUTOCLEAN, "", m);
    }

    /**
     * Measured from the last reportStartDiaNet. If that never ran, the start is zero, the
     * difference is the whole wall-clock time, and the label is "3分钟以上".
     */
    public void reportDiaNetTime() {
        report(TIME_NETWORK_TEST, formatTime((System.currentTimeMillis() - startDiaNetTime) / 1000));
    }

    /**
     * The score is turned into text, and the other three arguments go in unchanged under their
     * keys.
     */
    public void reportHomeDetectResult(String risk, int score, String wifi, String count) {
        Map<String, String> m = new HashMap<>();
        m.put("风险内容", risk);
        m.put("分数", score + "");
        m.put("WIFI风险类型", wifi);
        m.put("扫描应用个数+恶意软件个数", count);
        report(HOME_DETECT_RESULT, "", m);
    }

    public void reportHomeDetectTime(String total, String vul, String arp, String dns, String scan, String trash, boolean isFirst) {
        Map<String, String> m = new HashMap<>();
        m.put("漏洞时长", vul + "");
        m.put("DNS安全时长", dns + "");
        m.put("总时长+是否首次检测", isFirst + "");
        m.put("恶意软件时长+是否首次检测", arp + "+" + isFirst);
        m.put("垃圾和内存时长", trash + "");
        report(HOME_DETECT_TIME, "", m);
    }

    /**
     * Only total and isFirst are sent, joined by "+", for example "12+true".
     */
    public void reportHomeDetectUser(String total, String vul, String arp, String dns, String trash, boolean isFirst) {
        Map<String, String> m = new HashMap<>();
        m.put("总时长+是否首次检测", total + "+" + isFirst);
        report(HOME_DETECT_USER, "", m);
    }

    public void reportOpenHomePage(boolean isFirst) {
        String model = android.os.Build.BRAND + android.os.Build.MODEL;
        Map<String, String> m = new HashMap<>();
        m.put("是否首次检测", isFirst + "");
        report(OPEN_HOME_PAGE, "", m);
    }

    public void reportQuitHome(boolean isFirst, String reson) {
        Map<String, String> m = new HashMap<>();
        m.put("是否首次检测+时长", isFirst + "+" + reson);
        report(QUIT_HOME_PAGE, "", m);
    }

    /**
     * Nothing is sent if either count is null. Each value carries the first-scan flag after a
     * space, for example "8 true".
     */
    public void reportSafetyResult(String sn, String an, boolean isFirst) {
        if (sn == null || an == null) {
            return;
        }

        Map<String, String> m = new HashMap<>();
        m.put("scan_app_num", sn + " " + isFirst);
        m.put("risk_app_num", an + " " + isFirst);
        report(SAFETY_RESULT, "", m);
    }

    public void reportSafetyInit(long v) {
        report(SAFERT_INIT_TIME, v + "");
    }

    public void reportClickQuickUninstall(String mModel) {
        report(CLICK_QUICKLY_UNINSTALL, mModel);
    }

    /**
     * The first-scan flag defaults to true. It is sent before being cleared, so only the first
     * quit or result-time report after install sends true.
     */
    public void reportQuitSafety(boolean isSafty) {
        boolean isFirst = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FirstScanReport, true);

        report(QUIT_SAFETY, isFirst + " " + isSafty);
        // Cleared only when still set, which avoids a write to preferences on every later quit.
        if (isFirst) {
            SharedPreferenceUtil.INSTANCE.setBool(SharedPreferenceUtil.Type.FirstScanReport, false);
        }
    }

    /**
     * Leaving a full safety check from its screen, which is not a quick scan.
     */
    public void reportQuitSafety() {
        reportQuitSafety(false);
    }

    /**
     * Reads the flag without clearing it, so every start before the first quit or result-time
     * report still sends true.
     */
    public void reportStartSafety(boolean isSafty) {
        boolean isFirst = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FirstScanReport, true);

        report(START_SAFETY, isFirst + " " + isSafty);
    }

    /**
     * Starting a full safety check from its screen, which is not a quick scan.
     */
    public void reportStartSafety() {
        reportStartSafety(false);
    }

    /**
     * Sends the time, the stored first-scan flag and the caller's flag separated by spaces, for
     * example "30 true false", then clears the stored flag as reportQuitSafety does.
     */
    public void reportSafetyResultTime(String time, boolean isFirst) {
        boolean isFirst2 = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FirstScanReport, true);

        report(SAFETY_RESULT_TIME, time + " " + isFirst2 + " " + isFirst);
        if (isFirst2) {
            SharedPreferenceUtil.INSTANCE.setBool(SharedPreferenceUtil.Type.FirstScanReport, false);
        }
    }


    public void reportMemoryNinty() {
        report(MEMORY_NINTY, "");
    }

    public void reportMemoryEighty() {

        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号", android.os.Build.BRAND + "+" + Build.MODEL);
        report(MEMORY_EIGHTY, "", m);
    }

    public void reportMemorySeventy() {
        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号", android.os.Build.BRAND + "+" + Build.MODEL);
        report(MEMORY_SEVENTY, "", m);
    }

    public void reportQuitCleanSpeed() {
        report(QUIT_CLEAN_SPEED, "");
    }

    public void reportClickCleanSpeed() {
        report(CLICK_CLEAN_SPEED, "");
    }

    public void reportEndCleanSpeed() {
        report(END_CLEAN_SPEED, "");
    }

    public void reportStartScanCleanSpeed() {
        report(START_SCAN_CLEAN_SPEED, "");
    }

    public void reportQuitScanCleanSpeed() {
        report(QUIT_SCAN_CLEAN_SPEED, "");
    }

    public void reportEndScanCleanSpeed() {
        report(END_SCAN_CLEAN_SPEED, "");
    }

    public void reportOneStepSpeedUpMemScanTime(String time) {
        Map<String, String> m = new HashMap<>();
        m.put("内存扫描时长", time);
        report(M_SCAN_END_QUICK, "", m);
    }

    public void reportOneStepSpeedUpTrashScanTime(String time) {
        Map<String, String> m = new HashMap<>();
        m.put("垃圾扫描时长", time);
        report(T_SCAN_END_QUICK, "", m);
    }

    public void reportOneStopSpeedUpCleanEndTime(String t, String s) {
        Map<String, String> m = new HashMap<>();
        m.put("清理的时长", t);
        m.put("扫描+清理总时长", s);
        report(CLEAN_END_QUICK, "", m);
    }

    public void reportFindRiskApp() {
        report(FIND_RISK_APP, "");
    }

    public void reportClickSuggest() {
        report(CLICK_SUGGESTION, "");
    }

    public void reportSpaceLessThreeh() {
        report(SPACE_LESS_THREEH, "");
    }

    public void reportSpaceLessFiveh() {
        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号", android.os.Build.BRAND + "+" + Build.MODEL);
        report(SPACE_LESS_FIVEH, "", m);
    }

    public void reportSpaceLessEighth() {
        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号", android.os.Build.BRAND + "+" + Build.MODEL);
        report(SPACE_LESS_EIGHTH, "", m);
    }

    public void reportOpenQuickApp() {
        Map<String, String> m = new HashMap<>();
        m.put("/", "");
        report(OPEN_QUICK_APP, "", m);
    }

    public void reportOpenQuickOther() {
        Map<String, String> m = new HashMap<>();
        m.put("品牌+设备型号", android.os.Build.BRAND + "+" + Build.MODEL);
        report(OPEN_QUICK_OTHER, "", m);
    }

    public void reportPathTrashScan(String path) {
        report(PATH_TRASH_SCAN, path);
    }

    public void reportPathTrashClean(String path) {
        report(PATH_TRASH_CLEAN, path);
    }

    public void reportResultTrashScan(String s1, String s2, String s3, String s4, String s5, String p) {
        Map<String, String> m = new HashMap<>();
        m.put("系统垃圾大小", s1 + "+" + p);
        m.put("应用缓存大小", s2 + "+" + p);
        m.put("无用安装包大小", s3 + "+" + p);
        m.put("应用垃圾大小", s4 + "+" + p);
        m.put("应用卸载垃圾大小", s5 + "+" + p);
        report(RESULT_TRASH_SCAN, "", m);
    }

    public void reportEndTrashScan(String s1, String s2, String s3, String s4, boolean b) {
        Map<String, String> m = new HashMap<>();
        m.put("时长+来源", s1 + "+" + s2);
        m.put("垃圾大小+来源", s3 + "+" + s2);
        m.put("过滤掉的应用缓存大小", s4);
        m.put("2分钟内是否有清理过", b ? "是" : "否");
        report(END_TRASH_SCAN, "", m);
    }

    public void reportEndTrashClean(String s1, String s2, String s3, String s4) {
        Map<String, String> m = new HashMap<>();
        m.put("时长+来源", s1 + "+" + s4);
        m.put("清理成功垃圾大小+来源", s2 + "+" + s4);
        m.put("清理失败的垃圾大小+来源", s3 + "+" + s4);
        report(END_TRASH_CLEAN, "", m);
    }

    public void reportClickQuickOpt(String riskAfter, int score) {
        Map<String, String> m = new HashMap<>();
        m.put("风险内容", riskAfter);
        m.put("分数", score + "");
        report(CLICK_QUICKLY_OPTIMIZE, "", m);
    }

    public void reportExitOptmize(String riskAfter, int score) {
        Map<String, String> m = new HashMap<>();
        m.put("风险内容", riskAfter);
        m.put("分数", score + "");
        report(EXIT_PAGE_AFTER_OPTIMIZE, "", m);
    }

    public void reportEndMemoryScan(String time, String scanFrom, String s, String s1, String s2) {
        Map<String, String> m = new HashMap<>();
        m.put("时长+来源", time + "+" + scanFrom);
        m.put("扫描到的内存大小+来源", s2 + "+" + scanFrom);
        report(END_MEMORY_SCAN, "", m);
    }

    public void reportEndMemoryClean(String time, String cleanFrom) {
        Map<String, String> m = new HashMap<>();
        m.put("时长+来源", time + "+" + cleanFrom);
        report(END_MEMORY_CLEAN, "", m);
    }

    /**
     * Pairs with reportRiskAppPopup, which stores the popup time; an uninstall more than 600000 ms
     * later is dropped.
     */
    public void reportUninstallSuccess(String pkg) {
        // only counted within ten minutes after the risk app popup
        if ((System.currentTimeMillis() - lastRiskAppPopupTime) > 10 * 60 * 1000) {
            return;
        }

        // Checked after the time window, so an empty package inside the window is also dropped.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        report(REAL_TIME_UNINSTALL_SUCCESS, pkg);
    }

    public void reportClickUninstall(String pkg) {
        report(CLICK_UNINSTALL, pkg);
    }

    public void reportClickRooCon() {
        report(CLICK_ROO_CON, "");
    }

    /**
     * 0 and 1 pick the two labels; any other position sends nothing.
     */
    public void reportClickResultSpeed(int position) {
        String[] strs = {"重新测速", "网络检测"};
        if (position < 0 || position >= strs.length) {
            return;
        }
        report(CLICK_RESULT_SPEED, strs[position]);
    }


    public void reportPrivaceSafety(Map<String, String> map) {
        report(PRIVACE_SAFETY_ENTRY, "", map);
    }

    /**
     * Nothing is sent if either argument is null; otherwise the label is "t+pkg".
     */
    public void reportRiskApp(String t, String pkg) {
        if (t == null || pkg == null) {
            return;
        }
        report(RISK_APP, t + "+" + pkg);
    }

    public void reportRiskAfterOptmize(String riskAfter, String totalAndDesc) {
        Map<String, String> m = new HashMap<>();

        m.put("风险内容", riskAfter);
        m.put("总分及加分内容", totalAndDesc);
        report(RISK_AFTER_OPTIMIZE, "", m);
    }


    public void reportUninstallSuccessfully(String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return;
        }
        report(UNINSTALL_SUCCESSFULLY, pkg);
    }

    public void reportProcessQuick(String totalTime, String memoryTime, String trashTime, String s) {
        Map<String, String> m = new HashMap<>();
        m.put("优化的总时长", totalTime);
        m.put("内存优化时长", memoryTime);
        m.put("垃圾优化时长", trashTime);
        m.put("各环节出现情况上报", s);
        report(PROCESS_QUICKLY, "", m);
    }

    /**
     * Goes straight to StatService and skips report(), so neither a ReportInterface nor the
     * isInited check applies, and the zid is always logged at info level.
     */
    public void reportZid(String zid) {
        BDLog.i("ReportHelp", LOG_FORMAT, "zid", zid);
        StatService.setUserId(ctx, zid);
    }

    /**
     * A negative duration sends nothing; zero and above are sent as decimal text.
     */
    public void reportOpenKarmaShow(long duration) {
        if (duration < 0) {
            return;
        }
        report(VULNE_REPAIR_OPEN, String.valueOf(duration));
    }

    public void reportKarmaEntrance(boolean isAlert) {
        report(VULNE_REPAIR_ENTRANCE, isAlert ? "有更新提醒" : "无更新提醒");
    }

    public void reportKarmaToast() {
        report(VULNE_REPAIR_TOAST, "");
    }

    public void reportKarmaDetail() {
        report(VULNE_REPAIR_DETAIL, "");
    }

    public void reportARPToast(String reason) {
        report(ARP_TOAST, reason);
    }

    /**
     * true sends "off_on" and false sends "on_off".
     */
    public void reportARPSet(boolean isOn0ff0) {
        report(ARP_SET, isOn0ff0 ? "off_on" : "on_off");
    }


    public void startNetwrok() {
        report(START_NETWORK, "");
    }

    public void reportResultDiaNet(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        report(RESULT_NETWORK_TEST, result);

    }

    /**
     * Start times of the speed test and the network diagnosis, read by the matching quit and time
     * reports; zero means no start was recorded.
     */
    private long startTestTime = 0;
    private long startDiaNetTime = 0;

    /**
     * The start time is recorded even when the position is out of range and no start event is
     * sent, so later time reports still measure from this call.
     */
    public void reportStartDiaNet(int posi) {

        String[] data = new String[]{"首页入口", "测速结果页入口"};
        if (posi >= 0 && posi < data.length) {
            report(START_NETWORK_TEST, data[posi]);
        }
        startDiaNetTime = System.currentTimeMillis();
    }

    /**
     * The start time is recorded before the range check, so a call with a bad position still
     * resets the timer for reportQuitTestSpeed.
     */
    public void reportStartTestSpeed(int posi) {
        startTestTime = System.currentTimeMillis();
        String[] data = new String[]{"首页入口", "测速结果页入口"};
        if (posi >= 0 && posi < data.length) {
            report(START_MEASURING_SPEED, data[posi]);
        }
    }

    /**
     * "apple" in any letter case gives "ios"; any other value gives "android".
     */
    public void setCurrentType(String s) {
        if ("apple".compareToIgnoreCase(s) == 0) {
            systemBrand = "ios";
        } else {
            systemBrand = "android";
        }
    }

    /**
     * Types 0 and 1 name the way the user left; other values send nothing.
     */
    public void reportQuitTestSpeed(int type) {

        String[] data = new String[]{"返回", "进入后台"};
        if (type >= 0 && type < data.length) {
            Map<String, String> m = new HashMap<>();
            m.put("退出方式", data[type]);
            // Elapsed whole seconds since reportStartTestSpeed; with no start recorded this is the
            // whole wall-clock time and lands in "3分钟以上".
            long time = (System.currentTimeMillis() - startTestTime) / 1000;
            // Upper bounds are inclusive here, unlike formatTime: 60 seconds reports "60", 61
            // reports "1—2分钟", and 181 reports "3分钟以上".
            m.put("退出时，已经检测时长", time <= 60 ? time + "" :
                    time > 60 && time <= 120 ? "1—2分钟" :
                            time > 120 && time <= 180 ? "2—3分钟" :
                                    "3分钟以上");
            report(QUIT_MEASURING_SPEED, "", m);
        }
    }

    /**
     * Same exit labels as reportQuitTestSpeed, but the elapsed time since reportStartDiaNet goes
     * through formatTime.
     */
    public void reportQuitDiaNet(int type) {
        String[] data = new String[]{"返回", "进入后台"};
        if (type >= 0 && type < data.length) {
            Map<String, String> m = new HashMap<>();
            m.put("退出方式", data[type]);
            m.put("退出时已经诊断的时长", formatTime((System.currentTimeMillis() - startDiaNetTime) / 1000));
            report(QUIT_NETWORK_TEST, "", m);
        }
    }

    /**
     * Takes seconds, with exclusive upper bounds: 59 gives "59", 60 gives "1-2分钟", 120 gives
     * "2-3分钟", and 180 or more gives "3分钟以上". Negative input is returned as the number.
     */
    public String formatTime(long input) {
        if (input < 60) {
            return input + "";
        }

        if (input < 60 * 2) {
            return "1-2分钟";
        }

        if (input < 60 * 3) {
            return "2-3分钟";
        }


        return "3分钟以上";
    }

    /**
     * Negative speeds send nothing.
     */
    public void reportResultTestSpeed(double speed, String clarityType) {

        if (speed < 0) {
            return;
        }
        Map<String, String> m = new HashMap<>();
        // Below 2 the speed is sent with one decimal in the default locale, so 1.26 gives "1.3"; 2
        // and above are sent as a fixed text.
        m.put("上网速度", speed < 2 ? String.format("%.1f", speed) : "2M以上");
        m.put("推荐的清晰度", clarityType);

        report(RESULT_MEASURING_SPEED, "", m);
    }

    /**
     * Empty names and positions outside 0 to 2 send nothing and leave the popup time unchanged.
     */
    public void reportRiskAppPopup(String name, int position) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (position < 0 || position >= 3) {
            return;
        }
        String[] strs = {"uninstall", "ignore", "other"};
        Map<String, String> m = new HashMap<>();
        m.put("应用名", name);
        m.put("关闭方式", strs[position]);
        report(RISK_APP_POPUP, "", m);

        // Recorded after the event is sent; it opens the ten-minute window in which
        // reportUninstallSuccess reports uninstalls.
        lastRiskAppPopupTime = System.currentTimeMillis();
    }
}
