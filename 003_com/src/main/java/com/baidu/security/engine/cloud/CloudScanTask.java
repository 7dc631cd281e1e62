package com.baidu.security.engine.cloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.engine.cloud.cache.CloudCacheManager;
import com.baidu.security.engine.cloud.http.CloudHttpEngine;
import com.baidu.security.engine.cloud.http.CloudScanRequest;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.util.AppLabelUtils;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One cloud scan over a list of paths, run on the calling thread. For each path: a cached verdict
 * is used when allowed; otherwise the file's keys are computed and the file is asked of the cloud,
 * in segments of 50. The cloud answers per magic MD5 (see {@link CloudHttpEngine}); a path the
 * cloud did not judge, or whose keys cannot be computed, gets level 0. New verdicts above level 0
 * are cached. The listener then gets one result per path.
 * <p>
 * The request parameter ("param") is a JSON array with one object per file: apk_md5, sha1,
 * pkgname, pkg_md5, vcode and size.
 */
public class CloudScanTask {

    private static final String TAG = "CloudScanTask";
    private static final int SEGMENT_SIZE = 50;

    private final String taskId;
    private final int scene;
    private final List<String> filePaths = new ArrayList<>();
    private final boolean useCache;
    private final CloudScanListener listener;
    private final CloudCacheManager resultCache;
    private final PackageManager packageManager;
    private volatile boolean cancelled = false;
    private final Object stateLock = new Object();
    private boolean finished = false;
    private volatile CloudHttpEngine httpEngine;

    /**
     * @param taskId    id of the scan task
     * @param scene     scan type sent to the cloud: 1 one file, 2 installed apps, 3 other files
     * @param filePaths paths to scan; the list is copied
     * @param useCache  whether cached verdicts may be used
     * @param listener  receives the events
     */
    public CloudScanTask(String taskId, int scene, List<String> filePaths, boolean useCache,
            CloudScanListener listener) {
        this.taskId = taskId;
        this.scene = scene;
        if (filePaths != null) {
            this.filePaths.addAll(filePaths);
        }
        this.useCache = useCache;
        this.listener = listener;
        this.resultCache = CloudCacheManager.getInstance();
        Context context = AppCtxHolder.getContext();
        this.packageManager = context.getPackageManager();
    }

    /**
     * Runs the scan; returns once the listener has the results, the failure or the cancel.
     *
     * @throws InterruptedException when the task was cancelled
     */
    public void scan() throws InterruptedException {
        LogUtil.logNotice(TAG, "scan taskId : " + taskId + " , paths : " + filePaths.size()
                + " , useCache : " + useCache);
        if (listener != null) {
            listener.onCloudStart();
        }
        List<CloudScanResult> results;
        try {
            results = doScan();
        } catch (InterruptedException e) {
            throw e;
        } catch (RuntimeException e) {
            FileTools.logError(e);
            if (listener != null && !cancelled) {
                listener.onCloudFail();
            }
            return;
        }
        synchronized (stateLock) {
            checkCancelled();
            finished = true;
        }
        if (listener != null) {
            listener.onCloudFinish(results);
        }
    }

    /**
     * Stops the scan at its next step and tells the listener.
     */
    public void cancel() {
        synchronized (stateLock) {
            if (finished) {
                return;
            }
            cancelled = true;
        }
        CloudHttpEngine engine = httpEngine;
        if (engine != null) {
            engine.close();
        }
        if (listener != null) {
            listener.onCloudCancel();
        }
    }

    private void checkCancelled() throws InterruptedException {
        if (cancelled) {
            throw new InterruptedException("user cancel exception");
        }
    }

    private List<CloudScanResult> doScan() throws InterruptedException {
        Map<String, CloudScanResult> byPath = new HashMap<>();
        List<String> toAsk = new ArrayList<>();
        Map<String, String[]> keysByPath = new HashMap<>();
        for (String path : filePaths) {
            checkCancelled();
            CloudScanResult cached = useCache ? resultCache.queryScanResult(path) : null;
            if (cached != null) {
                cached.setPath(path);
                byPath.put(path, cached);
                continue;
            }
            String[] keys = CloudInfo5KeysMgr.getInstance().get5Keys(path);
            if (keys == null || TextUtils.isEmpty(keys[0])) {
                byPath.put(path, unknown(path, keys));
            } else {
                keysByPath.put(path, keys);
                toAsk.add(path);
            }
        }

        List<CloudScanResult> fresh = new ArrayList<>();
        boolean online = NetworkUtil.isNetworkConnected(AppCtxHolder.getContext());
        for (int start = 0; start < toAsk.size(); start += SEGMENT_SIZE) {
            checkCancelled();
            List<String> segment = toAsk.subList(start, Math.min(start + SEGMENT_SIZE, toAsk.size()));
            Map<String, CloudScanResult> answers = online ? ask(segment, keysByPath) : null;
            for (String path : segment) {
                String[] keys = keysByPath.get(path);
                CloudScanResult answer = answers != null ? answers.get(keys[0]) : null;
                CloudScanResult result = unknown(path, keys);
                if (answer != null) {
                    result.setLevel(answer.getLevel());
                    result.setThreatInfos(answer.getThreatInfos());
                    if (answer.getLevel() != 0) {
                        fresh.add(result);
                    }
                }
                byPath.put(path, result);
            }
        }
        if (!fresh.isEmpty()) {
            resultCache.insertScanResults(fresh);
        }

        List<CloudScanResult> results = new ArrayList<>();
        for (String path : filePaths) {
            results.add(byPath.get(path));
        }
        LogUtil.logNotice(TAG, "scan done taskId : " + taskId + " , results : " + results.size()
                + " , new verdicts : " + fresh.size());
        return results;
    }

    /**
     * Asks the cloud about one segment; null when the request fails.
     */
    private Map<String, CloudScanResult> ask(List<String> segment, Map<String, String[]> keysByPath)
            throws InterruptedException {
        JSONArray param = new JSONArray();
        try {
            for (String path : segment) {
                String[] keys = keysByPath.get(path);
                JSONObject item = new JSONObject();
                item.put("apk_md5", keys[0]);
                item.put("sha1", keys[1] == null ? "" : keys[1]);
                item.put("pkgname", keys[2] == null ? "" : keys[2]);
                item.put("pkg_md5", keys[3] == null ? "" : keys[3]);
                item.put("vcode", keys[4] == null ? "" : keys[4]);
                item.put("size", new File(path).length());
                param.put(item);
            }
        } catch (JSONException e) {
            FileTools.logError(e);
            return null;
        }
        CloudHttpEngine engine = new CloudHttpEngine();
        httpEngine = engine;
        try {
            return engine.cloudScan(new CloudScanRequest(String.valueOf(scene), param.toString()));
        } catch (InterruptedException e) {
            checkCancelled();
            FileTools.logError(e);
            return null;
        } catch (Exception e) {
            LogUtil.logNotice(TAG, "cloud request failed : " + e);
            FileTools.logError(e);
            return null;
        } finally {
            httpEngine = null;
        }
    }

    /**
     * A level-0 result for a path, with what its keys tell.
     */
    private CloudScanResult unknown(String path, String[] keys) {
        CloudScanResult result = new CloudScanResult();
        result.setPath(path);
        result.setLevel(0);
        if (keys != null) {
            result.setMagicMd5(keys[0]);
            result.setPkgName(keys[2]);
        }
        result.setLabel(AppLabelUtils.getAppLabel(packageManager, result.getPkgName(), path));
        return result;
    }
}
