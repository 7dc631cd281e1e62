/*
 * Keeps one engine for the whole process that runs scan tasks and tracks the active ones by id.
 * startScan builds a BdeScanTask, registers it in taskMap, marks the engine as scanning and runs
 * the task on the caller's thread. When the task ends, or when cancelScan acts on it, the id is
 * removed and the state returns to idle once no task remains. Changes to taskMap and state are
 * made while holding taskMap's monitor.
 */
package com.baidu.security.engine.bde;

import com.baidu.security.engine.BaseEngine;
import com.baidu.security.engine.bde2.EngineStates;
import com.baidu.security.engine.bde2.ScanListener;
import com.baidu.security.engine.bde.cache.CacheManager;
import com.baidu.security.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bde Scan engine implement.
 */
public class BdeEngine extends BaseEngine implements EngineStates {
    /**
     * Lazily created singleton, checked twice; the field is volatile.
     */
    private static volatile BdeEngine instance = null;
    /**
     * Active tasks by id. A second startScan with the same id replaces the entry, and the first
     * removal of that id drops it for both runs.
     */
    private Map<String, BdeScanTask> taskMap = new HashMap<String, BdeScanTask>();
    private ScanState state = ScanState.STATE_NOT_WORKING;
    // result cache manager.
    private CacheManager resultCache;
    private boolean initialized = false;

    private BdeEngine() {
        resultCache = CacheManager.getInstance();
    }

    /**
     * Double-checked creation: the volatile field lets threads that skip the lock see a fully
     * built object.
     */
    public static BdeEngine getInstance() {
        if (instance == null) {
            synchronized (BdeEngine.class) {
                if (instance == null) {
                    instance = new BdeEngine();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The path argument is not read here, and the call always returns true.
     */
    public boolean init(String avpSdkBasePath) {
        initialized = true;
        state = ScanState.STATE_IDLE;
        return true;
    }

    /**
     * Blocks until the task finishes. An InterruptedException from a cancelled task reaches the
     * caller only after the finally block has deregistered the task.
     */
    public void startScan(String taskId, List<String> fileScanPaths, boolean useSdkCache,
            ScanListener listener) throws InterruptedException {
        LogUtil.logNotice(
                "BdeEngine",
                " bde scan startScan origin filePaths size : "
                        + (fileScanPaths == null ? 0 : fileScanPaths.size()) + " , used cache : "
                        + useSdkCache);
        BdeScanTask scanTask = new BdeScanTask(taskId, fileScanPaths, useSdkCache, listener);
        synchronized (taskMap) {
            state = ScanState.STATE_SCANNING;
            taskMap.put(taskId, scanTask);
        }
        try {
            // do scan task.
            scanTask.scan();
        } finally {
            synchronized (taskMap) {
                taskMap.remove(taskId);
                LogUtil.logDebug("BdeEngine", "=== startScan finish  : " + taskId + " , innerTaskMap size : "
                        + taskMap.size());
                // Goes idle only after the last running task is gone, so overlapping scans keep
                // the state at scanning.
                if (taskMap.size() == 0) {
                    state = ScanState.STATE_IDLE;
                }
            }
        }
    }

    public void cancelScan(String taskId) {
        BdeScanTask bdeScanTask;
        synchronized (taskMap) {
            bdeScanTask = taskMap.get(taskId);
        }
        LogUtil.logNotice("BdeEngine",
                "cancelScan taskId : " + taskId + " , bdeScanTask == null : " + (bdeScanTask == null));
        // An unknown or finished id only logs. cancel() runs outside the lock. startScan's finally
        // block later removes the same id again, which does nothing on a HashMap.
        if (bdeScanTask != null) {
            bdeScanTask.cancel();
            synchronized (taskMap) {
                taskMap.remove(taskId);
                LogUtil.logNotice("BdeEngine", "cancelScan taskId : " + taskId
                        + " , innerTaskMap size : " + taskMap.size());
                if (taskMap.size() == 0) {
                    state = ScanState.STATE_IDLE;
                }
            }
        }

    }
}
