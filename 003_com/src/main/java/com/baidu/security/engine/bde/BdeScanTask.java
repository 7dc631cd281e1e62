/*
 * Scans a list of file paths and reports the collected ScanResults through a ScanListener. First
 * the server's engine version is compared with the stored one, and the result cache is cleared
 * when they differ. A first pass takes each path's cached result or native keys, and paths with no
 * md5 become level-0 results at once. The remaining paths go in groups of 50 through native
 * bdeExtract and an HTTP scan. Server results matched by md5 are cached and added, and paths still
 * unmatched get level-0 results. The cancelled flag set by cancel() is checked throughout, and any
 * hit throws InterruptedException. Native AcsNative calls are serialized on AcsNative.class.
 */
package com.baidu.security.engine.bde;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.bde2.ScanListener;
import com.baidu.security.engine.bde.cache.CacheManager;
import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.engine.request.CheckVersionRequest;
import com.baidu.security.engine.request.HttpEngine;
import com.baidu.security.engine.request.ScanRequest;
import com.baidu.security.engine.result.ScanResult;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.util.AppLabelUtils;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BdeScanTask {

    private String taskId;
    // scan finish listener.
    private ScanListener listener;
    // PackageManager
    private PackageManager packageManager;
    // bde scan paths.
    private List<String> filePaths = new ArrayList<String>();
    // std bde java interface
    private AcsNative acsNative;
    // engine version store.
    private com.baidu.security.engine.config4.EngineConfig versionStore;
    // latest timestamp in millis.
    private long lastTickMillis;
    // bde result cache manager.
    private CacheManager resultCache;
    // bde http engine.
    private HttpEngine bdeEngine;
    // final bde scan result.
    private List<ScanResult> scanResults = new ArrayList<ScanResult>();
    // is task cancelled.
    private volatile boolean cancelled = false;
    // is use result cache.
    private boolean useCache = true;

    /**
     * The paths are copied into a fresh list, so removing resolved paths during scan() leaves the
     * caller's list unchanged.
     */
    public BdeScanTask(String taskId, List<String> fileScanPaths, boolean cacheable, ScanListener listener) {
        LogUtil.logNotice("BdeScanTask", " taskId : " + taskId + ", fileScanPaths size : "
                + fileScanPaths.size());
        acsNative = new AcsNative();
        versionStore = new com.baidu.security.engine.config4.EngineConfig(AppCtxHolder.getContext());
        resultCache = CacheManager.getInstance();
        bdeEngine = new HttpEngine();
        this.taskId = taskId;
        this.packageManager = AppCtxHolder.getContext().getPackageManager();
        filePaths = new ArrayList<String>();
        filePaths.addAll(fileScanPaths);
        this.useCache = cacheable;
        this.listener = listener;
    }

    /**
     * A cancelled task never reports results; the listener gets onScanStopped from cancel()
     * instead.
     */
    private void publishResults() throws InterruptedException {
        // Checked once more just before reporting, so a cancel that arrives after the last loop
        // still suppresses onScanResult and onScanFinished.
        if (cancelled) {
            throw new InterruptedException("user cancel exception");
        }
        if (listener != null) {
            listener.onScanResult(scanResults);
            listener.onScanFinished();
        }
    }

    /**
     * Runs on the calling thread and returns only after publishResults. A cancel anywhere makes it
     * throw instead, with results gathered so far left unreported.
     */
    public void scan() throws InterruptedException {
        LogUtil.logNotice(
                "BdeScanTask",
                " bde task startScan origin mFileScanPaths size : "
                        + (filePaths == null ? 0 : filePaths.size()) + " , used cache : "
                        + useCache);
        if (listener != null) {
            listener.onScanStart();
        }
        // An empty list still gets onScanStart, onScanResult with an empty list, and
        // onScanFinished.
        if (filePaths == null || filePaths.size() == 0) {
            publishResults();
            return;
        }
        // check engine version for cache
        String serverVersion = bdeEngine.checkVersion(new CheckVersionRequest());
        LogUtil.logNotice("BdeScanTask", "bde engine check version, use time  : " + (System.currentTimeMillis() - lastTickMillis));
        lastTickMillis = System.currentTimeMillis();
        // Becomes the native engine's version code as a string, or a single space when native init
        // failed. It is handed to getLatestVersion as the local fallback.
        String localBdeVersion = "";
        if (!acsNative.sIsInitFail) {
            synchronized (AcsNative.class) {
                localBdeVersion += acsNative.bdeVersionCode();
            }
        } else {
            localBdeVersion = " ";
        }
        LogUtil.logNotice("BdeScanTask", "bde engine time  : " + (System.currentTimeMillis() - lastTickMillis)
                + " , mAcsNative.sIsInitFail : " + acsNative.sIsInitFail);
        lastTickMillis = System.currentTimeMillis();
        String version = versionStore.getLatestVersion(localBdeVersion);
        // With an empty server answer the stored version is reused, so the comparison below
        // matches and the cache is kept. Example: offline, the server returns "" and the stored
        // value is "7", so both become "7" and nothing is cleared.
        if (TextUtils.isEmpty(serverVersion)) {
            serverVersion = "" + version;
        }
        LogUtil.logNotice("BdeScanTask", " bde scan serverVersion : " + serverVersion
                + " ; localBdeVersion : " + version);
        // if version changed, clean current db cache. so that to build the
        // latest cache data.
        if (!serverVersion.equals(version)) {
            LogUtil.logNotice("BdeScanTask", " bde scan version changer, clear all bde cache ");
            resultCache.clearCache();
            // Storing the server version makes the next scan compare equal unless the server
            // version changes again.
            versionStore.saveLatestVersion(serverVersion);
        }
        // paths already resolved without bde extract.
        List<String> cachedPaths = new ArrayList<String>();
        // Path to md5 (keys[0]) for paths resolved in the first pass. Later, server results are
        // matched through it, and unresolved paths take their md5 from it.
        Map<String, String> apkPathWithMagicMap = new HashMap<String, String>();
        for (int index = 0; index < filePaths.size(); index++) {
            if (cancelled) {
                throw new InterruptedException("user cancel exception");
            }
            String path = filePaths.get(index);
            ScanResult cachedResult = null;
            // With useCache false every path skips the cache lookup and goes through native keys,
            // though results are still saved to the cache later.
            if (useCache) {
                cachedResult = resultCache.loadResult(path);
            }
            if (cachedResult != null) {
                LogUtil.logNotice("BdeScanTask", " bde scan use cache : " + useCache + " , item :  "
                        + cachedResult.toString());
                scanResults.add(cachedResult);
                cachedPaths.add(path);
                // Only cached results with both a path and an md5 enter the map. Their paths are
                // removed from the segment stage anyway.
                if (!TextUtils.isEmpty(cachedResult.getPath()) && !TextUtils.isEmpty(cachedResult.getMd5())) {
                    apkPathWithMagicMap.put(cachedResult.getPath(), cachedResult.getMd5());
                }
            } else {
                LogUtil.logNotice("BdeScanTask", " bde scan do extra bde info, path : " + path);
                String[] keys = null;
                // When native init failed, keys stays null, magicMd5 stays empty, and every
                // uncached path becomes a level-0 result in the branch below.
                if (!acsNative.sIsInitFail) {
                    synchronized (AcsNative.class) {
                        keys = acsNative.cecGet5Keys(path);
                    }
                }
                String magicMd5 = "";
                if (keys != null) {
                    magicMd5 = keys[0];
                }
                // A path without an md5 can't be looked up on the server, so it gets a level-0
                // result now. It is listed in cachedPaths so the segment stage skips it.
                if (TextUtils.isEmpty(magicMd5)) {
                    ScanResult unkownResult = new ScanResult();
                    unkownResult.setPath(path);
                    if (keys != null) {
                        unkownResult.setPkgName(keys[2]);
                        unkownResult.setLabel(AppLabelUtils.getAppLabel(packageManager,
                                unkownResult.getPkgName(), unkownResult.getPath()));
                    }
                    unkownResult.setLevel(0);
                    scanResults.add(unkownResult);
                    cachedPaths.add(path);
                } else {
                    // The duplicate check only logs the earlier paths sharing this md5. The path
                    // is still recorded and scanned like any other.
                    if (ScanConfig.ENABLE_DUPLICATE_CHECK && apkPathWithMagicMap.containsValue(magicMd5)) {
                        Iterator<Entry<String, String>> iterator = apkPathWithMagicMap.entrySet()
                                .iterator();
                        while (iterator.hasNext()) {
                            Entry<String, String> entry = iterator.next();
                            if (magicMd5.equals(entry.getValue())) {
                                LogUtil.logNotice("BdeScanTask", "==== duplicate origin magicMd5 : " + magicMd5
                                        + " , path : " + entry.getKey());
                            }
                        }
                        LogUtil.logNotice("BdeScanTask", " ==== duplicate this magicMd5 : " + magicMd5
                                + " , path : " + path);
                    }
                    apkPathWithMagicMap.put(path, magicMd5);
                }
            }
        }
        // clear cached apk path, remain apk paths also need to do bde
        // extract.
        if (cachedPaths.size() > 0) {
            // removeAll drops every occurrence of these paths. What remains are paths with an md5
            // and no cached result.
            filePaths.removeAll(cachedPaths);
        }
        LogUtil.logNotice("BdeScanTask",
                "bde engine2 time  : " + (System.currentTimeMillis() - lastTickMillis));
        lastTickMillis = System.currentTimeMillis();
        LogUtil.logNotice("BdeScanTask", " final do network scan mFileScanPaths size : "
                + filePaths.size());
        LogUtil.logNotice("BdeScanTask", " before network finalResult size : " + scanResults.size());
        // segment bde extract, 50 paths per segment.
        List<String> segmentList = null;
        int totalCount = filePaths.size();
        for (int index = 0; index < totalCount; index++) {
            if (cancelled) {
                throw new InterruptedException("user cancel exception");
            }
            // Example: with 120 paths, segments flush at index 49, index 99 and index 119, the
            // last because it is the final path. This gives groups of 50, 50 and 20. segmentList
            // is created at index 0 of each group, so it is never null when added to.
            if (index % 50 == 0) {
                segmentList = new ArrayList<String>();
            }
            int indexInSegment = index % 50;
            segmentList.add(filePaths.get(index));
            // last path, or segment is full.
            if (index == totalCount - 1 || indexInSegment == 49) {
                String[] apkPathList = new String[segmentList.size()];
                String[] md5List = new String[segmentList.size()];
                boolean[] isSucList = new boolean[segmentList.size()];
                // Keys are fetched again per path. An empty md5 is sent when keys is null.
                // isSucList starts all true, and after bdeExtract it is read only for the log
                // split below.
                for (int i = 0; i < segmentList.size(); i++) {
                    if (cancelled) {
                        throw new InterruptedException("user cancel exception");
                    }
                    // get md5
                    String magicMd5 = "";
                    String[] keys = null;
                    if (!acsNative.sIsInitFail) {
                        synchronized (AcsNative.class) {
                            keys = acsNative.cecGet5Keys(segmentList.get(i));
                        }
                    }
                    if (keys != null) {
                        magicMd5 = keys[0];
                    }
                    apkPathList[i] = segmentList.get(i);
                    md5List[i] = magicMd5;
                    isSucList[i] = true;
                }
                if (apkPathList.length > 0) {
                    LogUtil.logNotice("BdeScanTask",
                            " bde scan do extra segment apkPathList : "
                                    + Arrays.toString(apkPathList));
                }
                // segmentBde stays null when native init failed. Then no request is made, and
                // every path in the segment falls to scanUnleveredPaths as level 0.
                byte[] segmentBde = null;
                if (!acsNative.sIsInitFail) {
                    long extraBeginTickMillis = System.currentTimeMillis();
                    synchronized (AcsNative.class) {
                        segmentBde = acsNative.bdeExtract(apkPathList, md5List, isSucList);
                    }
                    LogUtil.logInfo(
                            "BdeScanTask",
                            "bde extra local time : "
                                    + (System.currentTimeMillis() - extraBeginTickMillis));
                }
                if (cancelled) {
                    throw new InterruptedException("user cancel exception");
                }
                if (ScanConfig.ENABLE_DUPLICATE_CHECK) {
                    if (segmentBde == null) {
                        LogUtil.logInfo("BdeScanTask",
                                "bde extra all failed path size : " + segmentList.size());
                    } else {
                        List<String> succesList = new ArrayList<String>();
                        List<String> failList = new ArrayList<String>();
                        for (int i = 0; i <= isSucList.length - 1; i++) {
                            if (isSucList[i]) {
                                succesList.add(segmentList.get(i));
                            } else {
                                failList.add(segmentList.get(i));
                            }
                        }
                        LogUtil.logInfo("BdeScanTask", "bde extra succesList size : "
                                + succesList.size() + " ; successList : " + succesList);
                        LogUtil.logInfo("BdeScanTask", "bde extra  failList size : "
                                + failList.size() + " ; failList : " + failList);
                    }
                }
                // bdeResults from internet.
                Map<String, ScanResult> bdeResultMap = null;
                // success path in segment.
                List<String> successPathList = new ArrayList<String>();
                if (segmentBde != null) {
                    if (cancelled) {
                        throw new InterruptedException("user cancel exception");
                    }
                    LogUtil.logInfo("BdeScanTask", "bde extra segment data length : "
                            + segmentBde.length);
                    // Without network, bdeResultMap stays null and the whole segment is handled as
                    // unresolved.
                    if (NetworkUtil.isNetworkAvailable(AppCtxHolder.getContext())) {
                        try {
                            lastTickMillis = System.currentTimeMillis();
                            ScanRequest scanRequest = new ScanRequest(
                                    segmentBde, "5");
                            // A fresh HttpEngine per segment replaces the field, so cancel()
                            // releases whichever instance the current request uses.
                            bdeEngine = new HttpEngine();
                            bdeResultMap = bdeEngine.scan(scanRequest);
                            LogUtil.logNotice("BdeScanTask",
                                    "bde engine segment0 time  : " + (System.currentTimeMillis() - lastTickMillis));
                            lastTickMillis = System.currentTimeMillis();
                        } catch (Exception e) {
                            FileTools.logError(e);
                        }
                        LogUtil.logNotice("BdeScanTask", " segment bdeResultMap == null : "
                                + (bdeResultMap == null));
                        if (bdeResultMap != null) {
                            LogUtil.logNotice("BdeScanTask",
                                    " segment bdeResultMap size : " + bdeResultMap.size());
                            // record segment result.
                            List<ScanResult> segmentResultList = new ArrayList<ScanResult>();
                            for (String apkPath : segmentList) {
                                String md5 = apkPathWithMagicMap.get(apkPath);
                                // Server results are keyed by md5. A path matches when the md5
                                // recorded for it in the first pass is a key of the response.
                                if (!TextUtils.isEmpty(md5) && bdeResultMap.containsKey(md5)) {
                                    if (cancelled) {
                                        throw new InterruptedException("user cancel exception");
                                    }
                                    ScanResult gradingResult = bdeResultMap.get(md5);
                                    // A new ScanResult is built per path with the server's level
                                    // and threat infos, so two paths sharing an md5 each get their
                                    // own result with their own path and label.
                                    ScanResult gradingApkRes = new ScanResult();
                                    String[] keys = null;
                                    synchronized (AcsNative.class) {
                                        keys = acsNative.cecGet5Keys(apkPath);
                                    }
                                    if (keys != null) {
                                        gradingApkRes.setPkgName(keys[2]);
                                        gradingApkRes.setLabel(AppLabelUtils.getAppLabel(
                                                packageManager, gradingApkRes.getPkgName(),
                                                apkPath));
                                    }
                                    gradingApkRes.setLevel(gradingResult.getLevel());
                                    gradingApkRes.setThreatInfos(gradingResult.getThreatInfos());
                                    gradingApkRes.setPath(apkPath);
                                    gradingApkRes.setMd5(md5);
                                    segmentResultList.add(gradingApkRes);
                                    // Paths added here are skipped by scanUnleveredPaths. All
                                    // others in this segment become level 0.
                                    successPathList.add(apkPath);
                                }
                            }
                            lastTickMillis = System.currentTimeMillis();
                            if (segmentResultList.size() != 0) {
                                // Saved so a later scan with caching on finds these paths in the
                                // first pass. An empty list is not saved.
                                resultCache.saveResults(segmentResultList);
                                scanResults.addAll(segmentResultList);
                            }
                            LogUtil.logNotice(
                                    "BdeScanTask",
                                    "bde engine segment inert time  : "
                                            + (System.currentTimeMillis() - lastTickMillis)
                                            + " , segmentResultList size : "
                                            + segmentResultList.size());
                            lastTickMillis = System.currentTimeMillis();
                        }
                        // Debug dump of every result gathered so far, not only this segment's.
                        if (EngineConfig.debugEnabled) {
                            Iterator<ScanResult> iterator = scanResults.iterator();
                            while (iterator.hasNext()) {
                                ScanResult scanResult = iterator.next();
                                LogUtil.logNotice("BdeScanTask",
                                        "bde scan result item0 : " + scanResult.toString());
                            }
                        }
                        LogUtil.logNotice("BdeScanTask",
                                "bde engine segment1 time  : " + (System.currentTimeMillis() - lastTickMillis));
                        lastTickMillis = System.currentTimeMillis();
                    }
                }
                // handle failed bde path.
                scanUnleveredPaths(taskId, apkPathWithMagicMap,
                        segmentList, successPathList);
                LogUtil.logNotice("BdeScanTask",
                        "bde engine segment2 time  : " + (System.currentTimeMillis() - lastTickMillis));
                lastTickMillis = System.currentTimeMillis();
            }
        }
        LogUtil.logNotice("BdeScanTask",
                "bde engine segment3 time  : " + (System.currentTimeMillis() - lastTickMillis));
        // publish results
        publishResults();
    }

    /**
     * The flag is set first, so each loop throws at its next check. onScanStopped is called on the
     * cancelling thread, and publishResults will not report afterwards.
     */
    public void cancel() {
        cancelled = true;
        if (bdeEngine != null) {
            bdeEngine.release();
        }
        if (listener != null) {
            listener.onScanStopped();
        }
    }

    /**
     * For every segment path not in the success list, adds a level-0 result with package name and
     * label from native keys when available. The md5 comes from the map entry whose key equals the
     * path, and stays unset if there is none.
     */
    private void scanUnleveredPaths(String taskId,
            Map<String, String> apkPathWithMagicMap, List<String> segmentList,
            List<String> segmentSuccessBdeScanPaths) throws InterruptedException {
        for (String segmentApkPath : segmentList) {
            if (cancelled) {
                throw new InterruptedException("user cancel exception");
            }
            if (!segmentSuccessBdeScanPaths.contains(segmentApkPath)) {
                LogUtil.logNotice("BdeScanTask",
                        " segment bde scan handleUnLeveredPaths path : " + segmentApkPath);
                ScanResult unkown = new ScanResult();
                unkown.setPath(segmentApkPath);
                String[] keys = null;
                synchronized (AcsNative.class) {
                    keys = acsNative.cecGet5Keys(segmentApkPath);
                }
                if (keys != null) {
                    unkown.setPkgName(keys[2]);
                    unkown.setLabel(AppLabelUtils.getAppLabel(packageManager, unkown.getPkgName(),
                            unkown.getPath()));
                }
                unkown.setLevel(0);
                Iterator<Entry<String, String>> iterator = apkPathWithMagicMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    if (segmentApkPath.equals(entry.getKey())) {
                        LogUtil.logNotice("BdeScanTask",
                                " segment bde scan handleUnLeveredPaths magicMd5 : " + entry.getValue()
                                        + " , path : " + entry.getKey());
                        unkown.setMd5(entry.getValue());
                    }
                }
                scanResults.add(unkown);
            }
        }
        LogUtil.logNotice("BdeScanTask",
                " segment bde task scan finalResult size : " + scanResults.size());
    }

}
