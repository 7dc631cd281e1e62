/*
 * Wraps an external app-scanning client behind one process-wide engine object that hands scan
 * requests to it and returns results as JSON. getInstance creates the single EngineImpl and keeps
 * the application context in a static field, and setters store the package name, version, app key
 * and secret key in public statics. init starts a background thread that reports liveness,
 * schedules a daily task, tries to load the native engine, and then builds and initializes the
 * scan client under the instance lock. Every scan method needs that client, so init or start must
 * run first; until then most calls log and return empty values or no callback. Async scans turn
 * each client callback into a call on the caller's Callback, converting results with CommonUtils,
 * while populatePkgInfo and cloudScan return their results directly.
 */
package com.baidu.tvshield.x49;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.x49.config.DeviceStateChecker;
import com.baidu.tvshield.x49.loader.EngineSoLoader;
import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;
import com.baidu.tvshield.engine.util.TaskScheduler;
import com.lorlebex.sdk.scanner.CloudScanClient;
import com.lorlebex.sdk.scanner.ScanResult;
import com.lorlebex.sdk.model.CloudRegion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per process, reached through getInstance. Configuration sits in public static
 * fields, so any class can read it without holding the instance.
 */
public class EngineImpl {
    /**
     * Empty until setSecurityVerifyInfo stores the caller's key, which is kept as given, including
     * null or empty.
     */
    public static String appkey = "";
    /**
     * Holds the application context taken in the constructor. Only one instance is ever built, so
     * it is set once.
     */
    private static Context context = null;
    /**
     * Default version string. setPkgNameVersion replaces it only with a non-empty value.
     */
    public static String sLoadVersion = "1.1.0";
    /**
     * Secret that goes with appkey. setSecurityVerifyInfo masks it in the log and never prints its
     * value.
     */
    public static String secKey = "";
    /**
     * volatile so a fully built instance is visible to threads that read the field.
     */
    private static volatile EngineImpl sInstance = null;
    /**
     * Default plugin id. init receives a plugin_id argument but only logs it and never stores it
     * here.
     */
    public static int PLUGIN_ID = 100088;
    /**
     * init clears it and unload sets it. Nothing in this class reads it.
     */
    public static boolean isUnload = false;
    /**
     * Default package name, replaced by setPkgNameVersion only with a non-empty value.
     */
    public static String pkgName = "com.baidu.tvshield.x49";

    /**
     * Null until the init thread or createCloudScanClient builds it, and this class never sets it
     * back to null. It is volatile because it is written on the init worker thread and read from
     * callers' threads without a lock.
     */
    private volatile CloudScanClient cloudScanClient;

    /**
     * 30 * 1000 = 30000 milliseconds, used as the connect timeout for every client this class
     * builds.
     */
    private final static int CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * Also 30000 milliseconds, used as the read timeout.
     */
    private final static int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * context2 must be non-null, because getApplicationContext is called on it. Keeping only the
     * application context avoids holding on to a caller's Activity.
     */
    private EngineImpl(Context context2) {
        super();
        context = context2.getApplicationContext();
    }

    /**
     * Already locked on EngineImpl.class because the method is static synchronized. The inner
     * block takes the same monitor again, which Java allows because monitors are re-entrant. The
     * context argument is used only on the first call, and later calls get the existing instance
     * back whatever context they pass.
     */
    public static synchronized EngineImpl getInstance(Context context2) {
        if (sInstance == null) {
            synchronized (EngineImpl.class) {
                sInstance = new EngineImpl(context2);
            }
        }
        return sInstance;
    }

    /**
     * Always returns true. The real work runs on a new thread, so the client may still be null
     * when this returns. The worker's synchronized (EngineImpl.this) block waits for the same
     * instance lock that this method holds, so client creation cannot begin until init has
     * returned.
     */
    public synchronized boolean init(final int plugin_id, final boolean debug) {
        try {
            isUnload = false;
            AppLogger.log("x49 init, " + plugin_id + "," + debug);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Liveness report and daily-task scheduling come first, so they still run
                        // if the native load or client creation below fails.
                        CommonUtils.reportAliveLog(context);
                        // Passes false here, while unload makes the same call with the same task
                        // name and action but true. The flag is what separates the two uses.
                        TaskScheduler.schedule(context, "handleDaily", "com.baidu.tvshield.x49.al.dai.act", false);

                        // Has its own catch, so a failed native load is logged and the client is
                        // still built afterwards.
                        try{
                            // initNative returns true when the loader still reports the engine as
                            // not loaded after its attempt. Only in that case is the loader
                            // instance fetched again here.
                            if(initNative())
                                EngineSoLoader.getInstance(context);
                        }catch (Throwable t) {
                            CommonUtils.logError(t);
                        }

                        // Uses the same lock as createCloudScanClient, so only the first of the
                        // two to run creates the client. The other sees it non-null and leaves it
                        // as it is, along with its region.
                        synchronized (EngineImpl.this) {
                        if(cloudScanClient == null) {
                            String assetDir = null;
                            // The builder gets the module directory as its asset directory only
                            // when the checker reports state 4. Any other state leaves assetDir
                            // null.
                            if(new DeviceStateChecker(context).getState() == 4)
                                assetDir = CommonUtils.getModuleDir(context);

                            // Builds with the default region, the 30000 ms timeouts, a fixed
                            // identity and an API key, and then calls init on the new client,
                            // which the createCloudScanClient path does not do.
                            cloudScanClient = new CloudScanClient.Builder(context)
                                    .setRegion(CloudRegion.BAIDU).setConnectTimeout(CONNECTION_TIMEOUT).setReadTimeout(SOCKET_TIMEOUT)
                                    .setIdentity("", "tvshield", "").setAssetDir(assetDir)
                                    .setApiKey("YOUR_API_KEY").build();

                            // Both callbacks only log. A reported init error does not clear the
                            // field, so later scans still go to this client.
                            cloudScanClient.init(new com.lorlebex.sdk.scanner.ProgressCallback() {
                                @Override
                                public void onStart( ) {
                                    AppLogger.log("cloudScanClient init success");
                                }
                                @Override
                                public void onError(int errorCode) {
                                    AppLogger.log("cloudScanClient init failed");
                                }
                            });
                        }
                        }
                        // Read after leaving the lock. The field is null here only if building the
                        // client threw, and the outer catch would then have skipped this check. So
                        // in practice this logs only in unusual cases.
                        if(cloudScanClient == null) {
                            AppLogger.log("CloudScanClient is null");
                        }

                    } catch (Throwable t) {
                        // Catches anything from the steps above, so no exception reaches the
                        // thread's uncaught handler.
                        CommonUtils.logError(t);
                    }
                }
            }).start();
        } catch (Throwable t) {
            // Covers failures while creating or starting the thread itself. init still returns
            // true in that case.
            CommonUtils.logError(t);
        }

        return true;
    }

    /**
     * Does not cancel scans or release the client. Later scan calls after unload still reach the
     * existing client.
     */
    public void unload() {
        TaskScheduler.schedule(context, "handleDaily", "com.baidu.tvshield.x49.al.dai.act", true);
        isUnload = true;
    }

    /**
     * The status argument is neither stored nor passed on. The call only writes a log line.
     */
    public void setRunStatus(int status) {
        AppLogger.log("EngineImpl setRunStatus ");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either argument left empty keeps the current
     * static value. For example, ("pkg", null) changes only pkgName.
     */
    public void setPkgNameVersion(String p, String v) {
        AppLogger.log("p : " + p + " : v : " + v);
        if(! TextUtils.isEmpty(p))pkgName = p;
        if(! TextUtils.isEmpty(v))sLoadVersion = v;
    }

    /**
     * Both values are stored as given, null included, with no check.
     */
    public void setSecurityVerifyInfo(String a, String s) {
        AppLogger.log("a : " + a  + " s : ***");
        appkey = a;
        secKey = s;
    }

    /**
     * If CommonUtils has no engine, the call does nothing. Any failure inside the engine call is
     * logged, not thrown.
     */
    public void setBusy(boolean busy) {
        try {
            // Passes the fixed x49 package string rather than the pkgName field, so
            // setPkgNameVersion has no effect on this call.
            FI fi = CommonUtils.getEngine();
            if(fi != null) {
                fi.sp("com.baidu.tvshield.x49", busy);
            }
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }

    /**
     * Returns without calling any Callback method when no client exists yet. A caller then gets
     * neither onBegin nor onError.
     */
    public void startQuickScan(final Callback callback) {
        AppLogger.log("startQuickScan ...");
        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return;
        }

        try {
            // Each override wraps its body in try/catch. An exception from the caller's Callback
            // or from the JSON conversion is logged and never reaches the scanning client.
            cloudScanClient.startQuickScan(new com.lorlebex.sdk.scanner.ScanCallback() {
                @Override
                public void onStart() {
                    try {
                        AppLogger.log("startQuickScan onScanStarted");
                        if(callback != null)
                            callback.onBegin();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onResult(int current, int total, com.lorlebex.sdk.model.AppScanResult result) {
                    try{
                        AppLogger.log("startQuickScan onScanProgress: " + current + "/" + total);
                        if(!result.getPackageName().isEmpty()) {
                            AppLogger.log(result.getPackageName());
                        }
                        else if ( !result.getApkPath().isEmpty()) {
                            AppLogger.log(result.getApkPath());
                        }
                        else {
                            AppLogger.log("Scanning ...");
                        }
                        JSONObject detail = CommonUtils.scanResultToJson(result);
                        if(callback != null)callback.onProgress1(current, total, detail);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }

                }
                @Override
                public void onError(int errorCode) {
                    try{
                        AppLogger.log("startQuickScan onScanError: " + errorCode);
                        // The numeric code is turned into text by CommonUtils, and the caller gets
                        // both the code and the text.
                        String ErrorMessage = CommonUtils.errorCodeMessage(errorCode);
                        AppLogger.log("startQuickScan ErrorMessage: " + ErrorMessage);
                        if(callback != null)callback.onError(errorCode, ErrorMessage);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onCancel() {
                    try{
                        AppLogger.log("startQuickScan onScanCanceled");
                        // A cancel calls the no-argument onEnd, while a finished scan calls onEnd
                        // with a JSONArray. The caller tells the two outcomes apart by which
                        // overload runs.
                        if(callback != null)callback.onEnd();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onFinish(List<com.lorlebex.sdk.model.AppScanResult> results) {
                    try{
                        AppLogger.log("startQuickScan onScanFinished: " + results.size() + "APPs");
                        // Array positions match the list. For example, three results fill indexes
                        // 0, 1 and 2, each with the JSON from scanResultToJson.
                        JSONArray resultArr = new JSONArray();
                        for(int i = 0; i <results.size(); i++) {
                            JSONObject jObj = CommonUtils.scanResultToJson(results.get(i));
                            resultArr.put(i, jObj);
                        }
                        if(callback != null)callback.onEnd(resultArr);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
            });
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }

    }

    //包名扫描
    public void startQuickScan(final List<String> packageNameList, final Callback callback) {
        AppLogger.log("startQuickScan ...");
        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return;
        }
        if(packageNameList == null || packageNameList.size() <= 0) {
            AppLogger.log("packageNameList is null, please check");
            if(callback != null)callback.onError(-1, "Error " + -1 + ": packageNameList NullPointerException");
            return;
        }

        try {
            // The list is passed to the client unchanged. The callbacks behave like those of the
            // whole-device quick scan.
            cloudScanClient.startQuickScan(packageNameList, new com.lorlebex.sdk.scanner.ScanCallback() {
                @Override
                public void onStart() {
                    try {
                        AppLogger.log("startQuickScan onScanStarted");
                        if(callback != null)
                            callback.onBegin();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onResult(int current, int total, com.lorlebex.sdk.model.AppScanResult result) {
                    try{
                        AppLogger.log("startQuickScan onScanProgress: " + current + "/" + total);
                        // Same log choice as the other quick scan: the name first, then the path,
                        // then a fixed text.
                        if(!result.getPackageName().isEmpty()) {
                            AppLogger.log(result.getPackageName());
                        }
                        else if ( !result.getApkPath().isEmpty()) {
                            AppLogger.log(result.getApkPath());
                        }
                        else {
                            AppLogger.log("Scanning ...");
                        }
                        JSONObject detail = CommonUtils.scanResultToJson(result);
                        if(callback != null)callback.onProgress1(current, total, detail);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onError(int errorCode) {
                    try{
                        AppLogger.log("startQuickScan onScanError: " + errorCode);
                        String ErrorMessage = CommonUtils.errorCodeMessage(errorCode);
                        AppLogger.log("startQuickScan ErrorMessage: " + ErrorMessage);
                        if(callback != null)callback.onError(errorCode, ErrorMessage);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onCancel() {
                    try{
                        AppLogger.log("startQuickScan onScanCanceled");
                        // Cancel again maps to the no-argument onEnd.
                        if(callback != null)callback.onEnd();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onFinish(List<com.lorlebex.sdk.model.AppScanResult> results) {
                    try{
                        // results.size() must be non-null here. A null list throws inside the try,
                        // which is logged, and onEnd is not called.
                        AppLogger.log("startQuickScan onScanFinished: " + results.size() + "APPs");
                        JSONArray resultArr = new JSONArray();
                        for(int i = 0; i < results.size(); i++) {
                            JSONObject jObj = CommonUtils.scanResultToJson(results.get(i));
                            resultArr.put(i, jObj);
                        }
                        if(callback != null)callback.onEnd(resultArr);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
            });
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }

    }

    //自定义目录扫描
    public void startFolderScan(final List<String> folders, final Callback callback) {
        AppLogger.log("startFolderScan ...");
        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return;
        }

        try {
            cloudScanClient.startFolderScan(folders, new com.lorlebex.sdk.scanner.ScanCallback() {
                @Override
                public void onStart() {
                    try {
                        AppLogger.log("startFolderScan onScanStarted");
                        if(callback != null)
                            callback.onBegin();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onResult(int current, int total, com.lorlebex.sdk.model.AppScanResult result) {
                    try{
                        AppLogger.log("startFolderScan onScanProgress: " + current + "/" + total);
                        // Folder results may have no package name, so the APK path is often what
                        // gets logged here.
                        if(!result.getPackageName().isEmpty()) {
                            AppLogger.log(result.getPackageName());
                        }
                        else if ( !result.getApkPath().isEmpty()) {
                            AppLogger.log(result.getApkPath());
                        }
                        else {
                            AppLogger.log("Scanning ...");
                        }
                        JSONObject detail = CommonUtils.scanResultToJson(result);
                        if(callback != null)callback.onProgress1(current, total, detail);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onError(int errorCode) {
                    try{
                        AppLogger.log("startFolderScan onScanError ");
                        // Only the error text is logged here, and the numeric code still goes to
                        // the caller.
                        String ErrorMessage = CommonUtils.errorCodeMessage(errorCode);
                        AppLogger.log("startFolderScan ErrorMessage: " + ErrorMessage);
                        if(callback != null)callback.onError(errorCode, ErrorMessage);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onCancel() {
                    try{
                        AppLogger.log("startFolderScan onScanCanceled");
                        if(callback != null)callback.onEnd();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onFinish(List<com.lorlebex.sdk.model.AppScanResult> results) {
                    try{
                        // Logs the number of results next to the number of folders requested, for
                        // example "5APKs totalFile: 2" for two folders.
                        AppLogger.log("startFolderScan onScanFinished " + results.size() + "APKs totalFile: " + folders.size());
                        JSONArray resultArr = new JSONArray();
                        for(int i = 0; i < results.size(); i++) {
                            JSONObject jObj = CommonUtils.scanResultToJson(results.get(i));
                            resultArr.put(i, jObj);
                        }
                        if(callback != null)callback.onEnd(resultArr);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
            });
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }

    /**
     * Runs synchronously on the caller's thread. An empty JSONObject is returned both when no
     * client exists and when anything throws, so callers cannot tell the two apart from the
     * result.
     */
    public JSONObject populatePkgInfo(String packageName, String publicSourceDir, boolean isApk) {
        AppLogger.log("populatePkgInfo ...");

        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return new JSONObject();
        }
        try{
            AppLogger.log(" packageName: " + packageName + " publicSourceDir: " + publicSourceDir + " isApk: " + isApk);
            // The client builds the package details and appDetailToJson turns them into the
            // returned object.
            JSONObject jObj = CommonUtils.appDetailToJson(cloudScanClient.populatePkgInfo(packageName, publicSourceDir, isApk));
            return jObj;
        } catch (Throwable t) {
            // Prints the stack trace instead of going through CommonUtils.logError as the other
            // methods do.
            t.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Runs synchronously. Each JSON app info becomes a client detail object, the whole batch goes
     * to the client, and one JSON object comes back per result. For example, two infos make a
     * payload of two, and the output follows the order of scanResult's list.
     */
    public List<JSONObject> cloudScan(List<JSONObject> appInfos, boolean isRooted) {
        AppLogger.log("cloudScan ...");

        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return new ArrayList<>();
        }
        try{
            List<com.lorlebex.sdk.model.AppDetailInfo> payload = new ArrayList<>();
            // A null appInfos or an entry that fails to convert throws here, and the catch below
            // turns it into an empty list.
            for(int i = 0; i < appInfos.size(); i++) {
                payload.add(CommonUtils.appDetailFromJson(appInfos.get(i)));
            }
            AppLogger.log(" isApk: " + isRooted);
            ScanResult scanResult = cloudScanClient.cloudScan(payload, isRooted);
            // A null ScanResult gives an empty list, the same as no client or a failure.
            if(scanResult == null) {
                AppLogger.log("ScanResult is null");
                return new ArrayList<JSONObject>();
            }
            else {
                List<JSONObject> jsonResults = new ArrayList<>();
                for(int i = 0; i < scanResult.getResults().size(); i++) {
                    // Each element is cast to the app result type before conversion. An element of
                    // another type throws ClassCastException, which the catch below turns into an
                    // empty list.
                    jsonResults.add(CommonUtils.scanResultToJson((com.lorlebex.sdk.model.AppScanResult) scanResult.getResults().get(i)));
                }
                return jsonResults;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Same callback mapping as the cloud quick scan, except that onResult logs only the progress
     * counts and not a name or path.
     */
    public void startQuickLocalScan(final Callback callback) {
        AppLogger.log("startQuickLocalScan ...");
        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return;
        }

        try {
            cloudScanClient.startQuickLocalScan(new com.lorlebex.sdk.scanner.ScanCallback() {
                @Override
                public void onStart() {
                    try {
                        AppLogger.log("startQuickLocalScan onScanStarted");
                        if(callback != null)
                            callback.onBegin();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onResult(int current, int total, com.lorlebex.sdk.model.AppScanResult result) {
                    try{
                        AppLogger.log("startQuickLocalScan onScanProgress: " + current + "/" + total);
                        // The result is converted directly with no name or path log. Any
                        // conversion failure is logged, and onProgress1 is skipped for that
                        // result.
                        JSONObject detail = CommonUtils.scanResultToJson(result);
                        if(callback != null)callback.onProgress1(current, total, detail);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onError(int errorCode) {
                    try{
                        AppLogger.log("startQuickLocalScan onScanError");
                        String ErrorMessage = CommonUtils.errorCodeMessage(errorCode);
                        AppLogger.log("startQuickLocalScan ErrorMessage: " + ErrorMessage);
                        if(callback != null)callback.onError(errorCode, ErrorMessage);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onCancel() {
                    try{
                        AppLogger.log("startQuickLocalScan onScanCanceled");
                        if(callback != null)callback.onEnd();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onFinish(List<com.lorlebex.sdk.model.AppScanResult> results) {
                    try{
                        // Logs only the number of results. Order and indexes in the array follow
                        // the client's list.
                        AppLogger.log("startQuickLocalScan onScanFinished size: " + results.size());
                        JSONArray resultArr = new JSONArray();
                        for(int i = 0; i < results.size(); i++) {
                            JSONObject jObj = CommonUtils.scanResultToJson(results.get(i));
                            resultArr.put(i, jObj);
                        }
                        if(callback != null)callback.onEnd(resultArr);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
            });
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }

    //自定义目录扫描
    public void startFolderLocalScan(final List<String> folders, final Callback callback) {
        AppLogger.log("startFolderLocalScan ...");
        if (cloudScanClient == null) {
            AppLogger.log("CloudScanClient is null");
            return;
        }

        try {
            cloudScanClient.startFolderLocalScan(folders, new com.lorlebex.sdk.scanner.ScanCallback() {
                @Override
                public void onStart() {
                    try {
                        AppLogger.log("startFolderLocalScan onScanStarted");
                        if(callback != null)
                            callback.onBegin();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onResult(int current, int total, com.lorlebex.sdk.model.AppScanResult result) {
                    try{
                        AppLogger.log("startFolderLocalScan onScanProgress: " + current + "/" + total);
                        JSONObject detail = CommonUtils.scanResultToJson(result);
                        if(callback != null)callback.onProgress1(current, total, detail);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onError(int errorCode) {
                    try{
                        AppLogger.log("startFolderLocalScan onScanError");
                        String ErrorMessage = CommonUtils.errorCodeMessage(errorCode);
                        // Logs the numeric code under the ErrorMessage label. The caller still
                        // receives the converted text through onError.
                        AppLogger.log("startFolderLocalScan ErrorMessage: " + errorCode);
                        if(callback != null)callback.onError(errorCode, ErrorMessage);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onCancel() {
                    try{
                        AppLogger.log("startFolderLocalScan onScanCanceled");
                        if(callback != null)callback.onEnd();
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
                @Override
                public void onFinish(List<com.lorlebex.sdk.model.AppScanResult> results) {
                    try{
                        AppLogger.log("startFolderLocalScan onScanFinished size: " + results.size());
                        JSONArray resultArr = new JSONArray();
                        for(int i = 0; i < results.size(); i++) {
                            JSONObject jObj = CommonUtils.scanResultToJson(results.get(i));
                            resultArr.put(i, jObj);
                        }
                        if(callback != null)callback.onEnd(resultArr);
                    } catch (Throwable t) {
                        CommonUtils.logError(t);
                    }
                }
            });
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }

    //取消当前扫描，在调用startScan后使用
    public void cancelScan() {
        try {
            AppLogger.log("cancelScan ...");
            cloudScanClient.cancelScan();
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }

    /**
     * Returns false when no client exists or the client call throws, because ret keeps its initial
     * false. A false result alone therefore does not prove the app is not a system app.
     */
    public boolean isSystemApp(PackageInfo info) {
        boolean ret = false;
        try {
            ret = cloudScanClient.isSystemApp(info);
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return ret;
    }

    /**
     * Maps 1 to INTL, 2 to CHN and any other value to the default region, so 0 or 3 both give the
     * default. The region matters only when no client exists yet. Once init or an earlier call has
     * built one, it is kept as it is, whatever region is asked for.
     */
    public synchronized void createCloudScanClient(int region) {
        try {
            CloudRegion cloudRegion = null;
            switch (region) {
                case 1:
                    cloudRegion = CloudRegion.INTL;
                    break;
                case 2:
                    cloudRegion = CloudRegion.CHN;
                    break;
                default:
                    cloudRegion = CloudRegion.BAIDU;
                    break;
            }
            if (cloudScanClient == null) {
                // This builder sets only region and timeouts: no identity, asset directory or API
                // key. No init call follows, unlike the client built in init.
                cloudScanClient = new CloudScanClient.Builder(context)
                        .setRegion(cloudRegion).setConnectTimeout(CONNECTION_TIMEOUT).setReadTimeout(SOCKET_TIMEOUT).build();
            }
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }

    /**
     * Starts the cloud engine for a region (as createCloudScanClient: 1 INTL, 2 CHN, any other
     * the default), keeping a client that already exists. True when a client is ready.
     */
    public boolean start(int region) {
        AppLogger.log("start " + region);
        // Synchronized, so it waits if init's worker thread holds the instance lock while building
        // its client.
        createCloudScanClient(region);
        // True also when the client came from init with the default region and not from the region
        // passed here.
        return cloudScanClient != null;
    }

    /**
     * Stops the engine's running scan, if any. True when there is a client to stop.
     */
    public boolean stop() {
        AppLogger.log("stop");
        // With no client there is nothing to cancel, and false is returned without calling
        // cancelScan.
        if (cloudScanClient == null) {
            return false;
        }
        cancelScan();
        return true;
    }

    /**
     * Tries to load the native engine and logs any failure. It then reads the loader's static
     * loaded flag and returns its negation, so true means the engine is still not loaded after the
     * attempt.
     */
    private synchronized boolean initNative() {
        try {
            EngineSoLoader.getInstance(context).loadEngine();
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return !EngineSoLoader.isLoaded();
    }
}
