/*
 * Runs cloud virus scans through one shared engine object. startScan wraps the caller's paths in a
 * CloudScanTask, registers it by task id in a synchronized map, then calls its scan on the calling
 * thread and removes the entry afterwards. This lets cancelScan find a running task from another
 * thread. The engine state goes back to idle whenever the map empties after a finish or a cancel.
 * queryVirusNames reads results back from the CloudCacheManager held here, which shutdown clears;
 * start only marks the engine started and idle.
 */
package com.baidu.security.engine.cloud.engine;

import com.baidu.security.engine.BaseEngine;
import com.baidu.security.engine.cloud.CloudEngineApi;
import com.baidu.security.engine.cloud.CloudScanListener;
import com.baidu.security.engine.cloud.CloudScanTask;
import com.baidu.security.engine.cloud.cache.CloudCacheManager;
import com.baidu.security.engine.cloud.http.CloudThreatInfo;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云查杀引擎，处理网络查杀的业务逻辑
 */
public class CloudEngine extends BaseEngine implements CloudEngineApi {

    /**
     * 单例
     */
    private static volatile CloudEngine instance;

    /**
     * 是否已经启动
     */
    private boolean started = false;

    /**
     * 引擎状态
     */
    private ScanState state = ScanState.STATE_NOT_WORKING;

    /**
     * 扫描任务的Map
     */
    private Map<String, CloudScanTask> scanTasks = Collections.synchronizedMap(new HashMap<String, CloudScanTask>());

    /**
     * 云查杀缓存管理
     */
    private CloudCacheManager resultCache;

    /**
     * 不允许其他对象new
     */
    private CloudEngine() {
        // The cache is whatever CloudCacheManager.getInstance() returns, so queryVirusNames and
        // shutdown both act on that object.
        resultCache = CloudCacheManager.getInstance();
    }

    /**
     * 返回一个CloudEngine的单例对象.
     */
    public static CloudEngine getInstance() {
        // Double Check Lock实现单例：DCL也就是双重锁判断机制
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building an engine; the volatile field lets threads that skip the
            // lock see a fully built object.
            synchronized (CloudEngine.class) {
                if (instance == null) {
                    instance = new CloudEngine();
                }
            }
        }

        return instance;
    }

    /**
     * CloudEngine服务是否已启动
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * 启动CloudEngine服务
     */
    public boolean start() {
        // start does no setup beyond these two fields and returns true in every case.
        started = true;
        state = ScanState.STATE_IDLE;
        return true;
    }

    /**
     * 停止CloudEngine服务
     */
    public void shutdown() {
        // Only cached results are cleared; started, state and any registered tasks are left as
        // they are.
        resultCache.clearCache();
    }

    /**
     * 启动扫描
     *
     * @param callback 扫描结果的回调接口
     */
    public void startScan(String taskId, int scene, List<String> filePaths, boolean useCache, CloudScanListener callback)
            throws InterruptedException {

        LogUtil.logNotice("CloudEngine", " startScan origin filePaths size : " + (filePaths == null ? "0" : filePaths.size()) +
                " , use cache : " + useCache);
        state = ScanState.STATE_SCANNING;

        // 执行云查询
        CloudScanTask cloudScanTask = new CloudScanTask(taskId, scene, filePaths, useCache, callback);
        // Registering before scan() runs is what lets cancelScan find this task while it is in
        // progress; reusing a task id replaces the earlier entry in the map.
        scanTasks.put(taskId, cloudScanTask);
        // The call runs on this thread, so removal and the idle check below happen only after
        // scan() returns.
        cloudScanTask.scan();

        // 扫描结束
        scanTasks.remove(taskId);
        LogUtil.logDebug("CloudEngine", "=== startScan finish  : " + taskId + " , innerTaskMap size : " + scanTasks.size());

        // With tasks A and B running, finishing A leaves size 1 and state stays scanning; only
        // when B also ends does the map empty and state return to idle.
        if (scanTasks.size() == 0) {
            state = ScanState.STATE_IDLE;
        }
    }

    /**
     * 根据 文件 得到结果
     *
     * @param path app路径
     * @return 病毒名
     */
    public List<String> queryVirusNames(String path) {
        // A missing cache entry, a null threat list and an empty threat list all lead to a null
        // return rather than an empty list, so callers must check for null.
        CloudScanResult cloudResult = resultCache.queryScanResult(path);
        List<String> virusNames = null;
        List<CloudThreatInfo> threatInfos;
        if (cloudResult != null && (threatInfos = cloudResult.getThreatInfos()) != null && threatInfos.size() > 0) {
            virusNames = new ArrayList<String>();
            for (CloudThreatInfo threatInfo : threatInfos) {
                virusNames.add(threatInfo.getName());
            }
        }

        LogUtil.logNotice("CloudEngine",
                "queryVirusNamesByPath from cloud, path : " + path + " , virusNames : " + (virusNames == null ? "" : virusNames.toString()));

        return virusNames;
    }

    /**
     * 取消扫描
     *
     * @param taskId 任务id
     */
    public void cancelScan(String taskId) {
        // An unknown or already finished task id yields null here, and the method then only logs.
        CloudScanTask cloudScanTask = scanTasks.get(taskId);
        LogUtil.logNotice("CloudEngine", "cancelScan taskId : " + taskId + " , cloudScanTask == null : " + (cloudScanTask == null));

        if (cloudScanTask != null) {
            cloudScanTask.cancel();
            scanTasks.remove(taskId);
            LogUtil.logNotice("CloudEngine", "cancelScan taskId : " + taskId + " , innerTaskMap size : " + scanTasks.size());

            if (scanTasks.size() == 0) {
                state = ScanState.STATE_IDLE;
            }
        }
    }

}
