/*
 * Scans a list of file paths one at a time with the native engine, reports each result to a
 * callback and collects them for a final report. For each path, startScan uses a cached result
 * when useCache is on. Otherwise it builds one with scanAFile, whose buildResultJson adds a JSON
 * summary of rating, engine data and APK details. Fresh results collect in pendingResults, which
 * is written to ScanCacheManager in batches of 200 and once more in endTask. cancelTask may run on
 * another thread; it sets the volatile flag that startScan and scanAFile check, and they then
 * throw InterruptedException.
 */
package com.baidu.security.engine.acs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.acs.ThreatInfo;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.net.BackgroundExecutor;
import com.baidu.security.engine.ScanListener;
import com.baidu.security.engine.acs2.ScanCallback;
import com.baidu.security.engine.acs.cache.ScanCacheManager;
import com.baidu.security.engine.cloud.LibUpdateChecker;
import com.baidu.security.engine.cloud.ThreatInfo2;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.engine.acs.model.AcsScanResult;
import com.baidu.security.engine.acs.model.FileScanResultThreatInfo;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcsScanTask {

    private EngineConfig engineConfig;
    private ScanCacheManager cacheManager;

    /**
     * Fresh results not yet written to the cache; emptied after each 200-item save and saved again
     * by endTask.
     */
    private List<AcsScanResult> pendingResults;
    /**
     * Every result of this run in path order, cached or fresh; this list is handed to
     * onResultsReady.
     */
    private List<AcsScanResult> scanResults;

    private List<String> filePaths;
    /**
     * Set by cancelTask, possibly from another thread; volatile so the scan loop sees the change.
     */
    private volatile boolean cancelled;

    private volatile ScanCallback scanListener;

    private String taskId;

    private AcsNative acsNative;

    private PackageManager packageManager;

    /**
     * Byte limit as text; only when it is non-empty does startScan apply the offline skip of large
     * files.
     */
    private String sizeLimit;
    private long startTime;
    private boolean useCache;
    /**
     * Set by scanAFile when the native library could not be linked, so startScan keeps that result
     * out of the cache.
     */
    private boolean lastScanLinkFailed;

    /**
     * Copies paths into its own list, so later changes to the caller's list do not affect the
     * scan; paths must not be null, since its size is logged first.
     */
    public AcsScanTask(String taskId, AcsNative acsNative,
                       List<String> paths, boolean useCache, String sizeLimit,
                       ScanCallback callback) {
        LogUtil.logNotice("AcsScanTask", " taskId : " + taskId + ", fileScanPaths size : " + paths.size());
        this.useCache = useCache;
        this.filePaths = new ArrayList<String>();
        this.filePaths.addAll(paths);
        this.scanListener = callback;
        this.acsNative = acsNative;
        this.cacheManager = ScanCacheManager.getInstance();
        this.taskId = taskId;
        this.engineConfig = new EngineConfig(AppCtxHolder.getContext());
        this.scanResults = new ArrayList<>();
        this.pendingResults = new ArrayList();
        this.packageManager = AppCtxHolder.getContext().getPackageManager();
        this.sizeLimit = sizeLimit;
    }

    /**
     * Runs on the calling thread until every path is done; once a cancel is seen it throws
     * InterruptedException and onResultsReady is not sent.
     */
    public void startScan() throws InterruptedException {
        startTime = System.currentTimeMillis();
        // Clears any earlier cancel, so a cancelTask made before startScan has no effect on this
        // run.
        cancelled = false;
        LogUtil.logNotice("AcsScanTask", " acs local scan is used cache : " + useCache + " , mSizeLimit : " + sizeLimit);

        if (scanListener != null) {
            scanListener.onStart();
        }

        // With no paths endTask runs at once, so the listener still gets onResultsReady, with an
        // empty list.
        if (filePaths == null || filePaths.size() == 0) {
            endTask();
            return;
        }

        // runs one step past the last path so that the final step ends the task
        for (int i = 0; i <= filePaths.size(); i++) {
            int nextIndex = i;
            LogUtil.logNotice("AcsScanTask", " nextIndex " + i);
            if (cancelled) {
                throw new InterruptedException("user cancel exception");
            }
            if (nextIndex >= filePaths.size() || cancelled) {
                endTask();
                break;
            }

            String path = filePaths.get(nextIndex);
            AcsScanResult result = null;
            // A cache hit skips the native scan and is not added to pendingResults, so it is not
            // saved again.
            if (useCache) {
                result = cacheManager.queryResultByPath(path);
            }
            if (result == null) {
                File file = new File(path);
                // Default limit is 50 MiB (52428800 bytes); a sizeLimit that fails to parse keeps
                // this default after the error is logged.
                int localSizeLimit = 50 * 1024 * 1024;
                if (!TextUtils.isEmpty(sizeLimit)) {
                    try {
                        localSizeLimit = Integer.parseInt(sizeLimit);
                    } catch (Exception e) {
                        LogUtil.logNotice("AcsScanTask", " e : " + e.toString());
                    }
                }
                LogUtil.logNotice("AcsScanTask", "acs engine scanAFile sizeLimit  : " + sizeLimit + " , path : " + path
                        + " , localSizeLimit : " + localSizeLimit + " , path size : " + file.length() + " , network available : " + NetworkUtil.isNetworkAvailable(AppCtxHolder.getContext()));
                // Large files are skipped only when all three hold: longer than the limit,
                // sizeLimit given, and no network. Example: sizeLimit "1000" and a 2000-byte file
                // while offline give a rating 1 result built without scanning, and that result is
                // not cached.
                if (file.length() > localSizeLimit && !TextUtils.isEmpty(sizeLimit) && !NetworkUtil.isNetworkAvailable(AppCtxHolder.getContext())) {
                    result = new AcsScanResult(packageManager, path, buildResultJson(path, null));
                    LogUtil.logNotice("AcsScanTask", "acs engine scanAFile sizeLimit match, path " + path + " , fake result :  " + result);
                } else {
                    result = scanAFile(path);
                    LogUtil.logNotice("AcsScanTask", "acs engine scanAFile sizeLimit not match, do acs scan path " + path + " , result :  " + result);
                    // A result made after a link failure is still reported, but it is kept out of
                    // the cache.
                    if (!lastScanLinkFailed) {
                        pendingResults.add(result);
                    }
                    // Saves every 200 fresh results: after the 200th the batch is written and the
                    // list cleared. A cancel inside the loop throws without reaching endTask, so
                    // at most the unsaved batch is lost.
                    if (pendingResults.size() != 0 && pendingResults.size() % 200 == 0) {
                        cacheManager.saveResults(pendingResults);
                        pendingResults.clear();
                    }
                }
                LogUtil.logNotice("AcsScanTask", " scan path : " + path + " , size : " + pendingResults.size());
            } else {
                LogUtil.logNotice("AcsScanTask", " acs scan, use cache path " + path + " , result :  " + result);
                LogUtil.logNotice("AcsScanTask", " acs scan, use cache jsonResult : " + (null != result.getJsonResult() ? result.getJsonResult().toString() : "null"));
            }

            long label = System.currentTimeMillis();
            LogUtil.logNotice("AcsScanTask", "getLabel use time : " + (System.currentTimeMillis() - label) + " , pkgName : " + result.getPkgName());

            // Sets the path on cached results too, so each reported result carries the path it was
            // scanned under.
            result.setPath(path);

            scanResults.add(result);

            if (scanListener != null) {
                // The second argument is the last index, not the count: with 3 paths the calls
                // pass (0,2), (1,2), (2,2).
                scanListener.onItemScanned(nextIndex, filePaths.size() - 1, result);
                LogUtil.logNotice("AcsScanTask", "acs engine onAcsProgress time  : " + (System.currentTimeMillis() - startTime));
            }

        }

        LogUtil.logNotice("AcsScanTask", "acs engine startScan end time  : " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Only sets the flag and calls onStop; the cancel takes effect in scanAFile after the current
     * native call returns, or at the next loop step.
     */
    public void cancelTask() {
        LogUtil.logNotice("AcsScanTask", "acsScanTask cancelTask isCanceled : " + cancelled);
        cancelled = true;
        if (scanListener != null) {
            scanListener.onStop();
        }
    }

    /**
     * Pending results are saved before the cancel check, so a cancel during the final step still
     * keeps them. onResultsReady is not sent after a cancel.
     */
    protected void endTask() throws InterruptedException {
        LogUtil.logNotice("AcsScanTask", " endTask time resultsForTask size : " + pendingResults.size());
        cacheManager.saveResults(pendingResults);
        if (cancelled) {
            throw new InterruptedException("user cancel exception");
        }
        if (scanListener != null) {
            scanListener.onResultsReady(scanResults);
        }

        // The cloud speed report runs on BackgroundExecutor, so endTask returns without waiting
        // for it; it is skipped when offline.
        if (NetworkUtil.isNetworkAvailable(AppCtxHolder.getContext())) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    new LibUpdateChecker().reportCloudSpeed();
                }
            });
        }

        LogUtil.logNotice("AcsScanTask", "acs engine endTask end time  : " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Returns a result for every path, even a missing one; threats are attached only when the
     * native scan reports at least one.
     */
    public AcsScanResult scanAFile(String path) throws InterruptedException {
        ThreatInfo[] scanResult = null;
        // Reset on each call so the flag always describes the latest scan.
        lastScanLinkFailed = false;
        if (path != null && new File(path).exists()) {
            try {
                long start = System.currentTimeMillis();
                // Native calls here and in buildResultJson share the AcsNative class lock, so only
                // one of them runs at a time.
                synchronized (AcsNative.class) {
                    scanResult = acsNative.acsScan(path);
                }
                // cancelTask only sets a flag, so this is the first point where a cancel made
                // during the native call takes effect.
                if (cancelled) {
                    throw new InterruptedException("user cancel exception");
                }
                long localUseTime = System.currentTimeMillis() - start;
                LogUtil.logNotice("AcsScanTask", "acs engine scanAFile local use time  : " + localUseTime);
                if (localUseTime > 1000) {
                    LogUtil.logNotice("AcsScanTask", "acs engine scanAFile local use warning " +
                            "time  : " + localUseTime + " , path :  " + path);
                }
            } catch (UnsatisfiedLinkError e) {
                // A link error leaves scanResult null, so the file is reported as rating 1 with no
                // threats.
                lastScanLinkFailed = true;
                FileTools.logError(e);

            }
            LogUtil.logNotice("AcsScanTask", "acs engine scanAFile after local use time  : "
                    + (System.currentTimeMillis() - startTime));
            // Null or empty native output gives a result with level 1 and no threat list.
            if (scanResult == null || scanResult.length == 0) {
                return new AcsScanResult(packageManager, path, buildResultJson(path, scanResult));
            }
            LogUtil.logNotice("AcsScanTask", " scanAFile scanResult.length : " + scanResult.length + " ; path : " + path);
            LogUtil.logNotice("AcsScanTask", " scanAFile scanResult : " + Arrays.toString(scanResult));
            List<ThreatInfo2> threatInfoList = new ArrayList<>();
            // Each native threat is mapped through the description tables that
            // FileScanResultThreatInfo.initDescriptions loads.
            for (ThreatInfo info : scanResult) {
                threatInfoList.add(FileScanResultThreatInfo.threatInfoToAcsThreatInfo(info));
            }
            return new AcsScanResult(packageManager, path, threatInfoList, buildResultJson(path, scanResult));

        }
        // Null path or missing file: nothing is scanned and the JSON carries rating 1.
        return new AcsScanResult(packageManager, path, buildResultJson(path, scanResult));
    }

    /**
     * Builds the JSON summary that AcsScanResult parses; a JSONException is only logged and leaves
     * the fields written so far.
     */
    private String buildResultJson(String path, ThreatInfo[] scanResult) {
        JSONObject jsonResultObj = new JSONObject();
        // Risk is the highest threat rating and never below 1; for example, ratings 2 and 4 give
        // 4.
        int risk = 1;
        if (scanResult != null) {
            for (ThreatInfo threatInfo : scanResult) {
                if (threatInfo.rating > risk) {
                    risk = threatInfo.rating;
                }
            }
        }
        try {
            PackageManager packageManager = AppCtxHolder.getContext().getPackageManager();
            jsonResultObj.put("sig_id", engineConfig.getCurrentScanLocalLibVersionName());
            String engineVersion = "";
            String fullEngineVersion = engineConfig.getCurrentScanLocalEngineVersion();
            if (!TextUtils.isEmpty(fullEngineVersion)) {
                // Keeps the first space-separated token only when there are at least two tokens; a
                // value with no space gives an empty engine_version.
                String[] versionParts = fullEngineVersion.split(" ");
                if (versionParts != null && versionParts.length > 1) {
                    engineVersion = versionParts[0];
                }
            }
            jsonResultObj.put("engine_version", engineVersion);
            if (scanResult == null) {
                jsonResultObj.put("rating", "1");
            } else {
                // Only a maximum of 2, 3 or 4 adds virus_name; any other maximum, including 1 or
                // an empty array, writes rating 1 with no names.
                if (risk == 4) {
                    jsonResultObj.put("rating", "4");
                    jsonResultObj.put("virus_name", threatNames(scanResult));
                } else if (risk == 3) {
                    jsonResultObj.put("rating", "3");
                    jsonResultObj.put("virus_name", threatNames(scanResult));
                } else if (risk == 2) {
                    jsonResultObj.put("rating", "2");
                    jsonResultObj.put("virus_name", threatNames(scanResult));
                } else {
                    jsonResultObj.put("rating", "1");
                }
            }

            jsonResultObj.put("from", "3");

            if (!TextUtils.isEmpty(path)) {
                if (path.endsWith(".apk")) {
                    jsonResultObj.put("type", ScanListener.TYPE_APK);
                    String[] pkgInfo;
                    synchronized (AcsNative.class) {
                        // Indexes 0, 1, 2 and 4 of the returned array fill magic_md5, sha1,
                        // pkgname and vcode; a null array writes empty strings for all four.
                        pkgInfo = acsNative.cecGet5Keys(path);
                    }
                    jsonResultObj.put("magic_md5", pkgInfo != null ? "" + pkgInfo[0] : "");
                    jsonResultObj.put("sha1", pkgInfo != null ? "" + pkgInfo[1] : "");
                    jsonResultObj.put("pkgname", pkgInfo != null ? "" + pkgInfo[2] : "");
                    jsonResultObj.put("vcode", pkgInfo != null ? "" + pkgInfo[4] : "");

                    try {
                        // An installed package whose sourceDir equals this path is a system or
                        // user app, decided by FLAG_SYSTEM; a different sourceDir means not
                        // installed. If the archive cannot be parsed, no sub_type is written.
                        PackageInfo pkgArchiveInfo = packageManager
                                .getPackageArchiveInfo(path, 0);
                        if (pkgArchiveInfo != null) {
                            PackageInfo installInfo = packageManager.getPackageInfo(
                                    pkgArchiveInfo.packageName, 0);
                            if (installInfo != null) {
                                if (path.equals(installInfo.applicationInfo.sourceDir)) {
                                    if ((installInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                                            != 0) {
                                        jsonResultObj.put("sub_type", ScanListener.SUB_TYPE_SYSTEM_APP);
                                    } else {
                                        jsonResultObj.put("sub_type", ScanListener.SUB_TYPE_USER_APP);
                                    }
                                } else {
                                    jsonResultObj.put("sub_type", ScanListener.SUB_TYPE_NOT_INSTALLED);
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package declared in the archive is not installed on the device.
                        jsonResultObj.put("sub_type", ScanListener.SUB_TYPE_NOT_INSTALLED);
                    }
                } else {
                    jsonResultObj.put("type", ScanListener.TYPE_FILE);
                    jsonResultObj.put("sub_type", "");
                }
            }
        } catch (JSONException e) {
            FileTools.logError(e);
        }
        LogUtil.logNotice("AcsScanTask", " getAcsCloudSpeedJson path : " + path);
        LogUtil.logNotice("AcsScanTask", " getAcsCloudSpeedJson json : " + jsonResultObj.toString());
        return jsonResultObj.toString();
    }

    /**
     * Collects non-empty threat names in array order; a null array yields an empty JSONArray.
     */
    private static JSONArray threatNames(ThreatInfo[] threats) {
        JSONArray virusNames = new JSONArray();
        if (threats != null) {
            for (ThreatInfo threat : threats) {
                if (!TextUtils.isEmpty(threat.name)) {
                    virusNames.put(threat.name);
                }
            }
        }
        return virusNames;
    }

}
