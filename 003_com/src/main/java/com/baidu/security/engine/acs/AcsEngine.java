/*
 * Wraps the native ACS scanner (AcsNative) as one process-wide engine. It loads the native engine
 * with a scan mode, a filter and a virus library path, runs and cancels scan tasks, checks for and
 * downloads virus library updates, and records engine and library versions through
 * ScanCacheManager and EngineConfig. Most native calls are serialized on the AcsNative class lock,
 * and update requests are serialized on the AcsEngine class lock. Callers obtain the engine
 * through getInstance and run initialize, which must return true, before scanning. startScan and
 * cancelScan share innerTaskMap, whose size also drives mEngineState.
 */
package com.baidu.security.engine.acs;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.BaseEngine;
import com.baidu.security.engine.acs2.EngineConstants;
import com.baidu.security.engine.acs2.ScanCallback;
import com.baidu.security.engine.acs.cache.ScanCacheManager;
import com.baidu.security.engine.cloud.LibUpdateChecker;
import com.baidu.security.engine.cloud.LibUpdateRequest;
import com.baidu.security.engine.cloud.ThreatInfo2;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.engine.acs.model.AcsEngineModel;
import com.baidu.security.engine.acs.model.AcsLocalVirusLibLatestInfo;
import com.baidu.security.engine.acs.model.AcsLocalVirusLibUpdateInfo;
import com.baidu.security.engine.acs.model.AcsScanResult;
import com.baidu.security.engine.acs.model.FileScanResultThreatInfo;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine class to communicate with Acs SDK.
 */
public class AcsEngine extends BaseEngine implements EngineConstants {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static volatile AcsEngine sInstance;
    /**
     * Holds each scan task only while its startScan call runs, keyed by task id, so cancelScan on
     * another thread can find it. releaseEngine and cancelScan treat an empty map as no scan
     * running.
     */
    private Map<String, AcsScanTask> innerTaskMap = Collections.synchronizedMap(
            new HashMap<String, AcsScanTask>());
    /**
     * Starts as NOT_WORKING. initialize sets IDLE only after full success, cancelScan sets IDLE
     * when the last task is cancelled, and releaseEngine sets NOT_WORKING when no task is
     * registered. Volatile, so getState sees the latest write from any thread.
     */
    private volatile EngineState mEngineState = EngineState.STATE_NOT_WORKING;
    /**
     * Set in the constructor and replaced by every initialize call, which always builds a fresh
     * native object before its checks.
     */
    private AcsNative mNative;

    /**
     * Reset to false at the start of every initialize and set true only at its successful end.
     */
    private boolean initSuccess = false;

    /**
     * Store for engine version info and cached per-path scan results.
     */
    private ScanCacheManager engineStore = ScanCacheManager.getInstance();
    private Context applicationContext = AppCtxHolder.getContext();

    /**
     * Field initializers run before the constructor body, so engineConfig and applicationContext
     * are ready when the constructor uses them.
     */
    private EngineConfig engineConfig = new EngineConfig(applicationContext);

    /**
     * Records the native engine version, together with the configured library path in the
     * library-name slot, in engineStore. getEngineVersion can then answer without calling into
     * native code.
     */
    private AcsEngine() {
        LogUtil.logDebug("AcsEngine", "AcsEngine constructor AcsNative ");
        mNative = new AcsNative();
        String localLibPath = engineConfig.getLocalLibPath();
        AcsEngineModel engine = new AcsEngineModel();

        // Taken on the same class lock as every other native call in this class.
        synchronized (AcsNative.class) {
            engine.setEngineVName(mNative.acsVersion());
            engine.setLibVName(localLibPath);
        }

        engineStore.saveEngineInfo(engine);
        LogUtil.logDebug("AcsEngine", "AcsEngine constructor engineModel : " + engine.toString());
    }

    /**
     * Get the only AcsEngine instance.
     * @return AcsEngine
     */
    public static AcsEngine getInstance() {
        // The fast path reads the volatile field without locking once the instance exists.
        if (null == sInstance) {
            synchronized (AcsEngine.class) {
                if (null == sInstance) {
                    // Double-checked creation; sInstance is volatile, so other threads see it
                    // only after construction has finished.
                    sInstance = new AcsEngine();
                }
            }
        }

        return sInstance;
    }

    /**
     * Reports only the outcome of the most recent initialize call.
     */
    public boolean isInitialized() {
        return initSuccess;
    }

    /**
     * Get the state of current engine.
     *
     * @return The state, see {@link EngineState}
     */
    public EngineState getState() {
        return mEngineState;
    }

    /**
     * Get local virus library update infomation if necessary
     * @return AcsLocalVirusLibLatestInfo
     */
    public AcsLocalVirusLibLatestInfo queryLocalVirusLibraryUpdateInfo() {
        // Starts with an empty info object, so the catch blocks always have something to set a
        // status on. If the checker returns null, that null replaces it and is returned with no
        // status.
        AcsLocalVirusLibLatestInfo acsLocalVirusLibLatestInfo = new AcsLocalVirusLibLatestInfo();

        // Shares this lock with both update methods, so only one library query or update runs at a
        // time through this class.
        synchronized (AcsEngine.class) {
            try {
                LibUpdateChecker checker = new LibUpdateChecker();
                acsLocalVirusLibLatestInfo = checker.queryVirusLibraryUpdateInfo(
                        new LibUpdateRequest(true));

                if (null != acsLocalVirusLibLatestInfo) {
                    // 0 marks a request that threw nothing; failures get the negative codes below.
                    acsLocalVirusLibLatestInfo.setHttpStatus(0);
                }

                LogUtil.logDebug("AcsEngine", "queryLocalVirusLibraryUpdateInfo info : "
                        + (null == acsLocalVirusLibLatestInfo ? "null" : acsLocalVirusLibLatestInfo
                                .toString()));

            } catch (IOException e) {
                // map the network failure to a negative status code
                if (e instanceof SocketTimeoutException) {
                    acsLocalVirusLibLatestInfo.setHttpStatus(-1);
                } else if (e instanceof UnknownHostException) {
                    // A host name that cannot be resolved throws UnknownHostException and yields
                    // -2.
                    acsLocalVirusLibLatestInfo.setHttpStatus(-2);
                } else if (e instanceof ConnectException) {
                    acsLocalVirusLibLatestInfo.setHttpStatus(-3);
                } else if (e instanceof BindException) {
                    acsLocalVirusLibLatestInfo.setHttpStatus(-4);
                } else if (e instanceof NoRouteToHostException) {
                    acsLocalVirusLibLatestInfo.setHttpStatus(-5);
                } else if (e instanceof ProtocolException) {
                    acsLocalVirusLibLatestInfo.setHttpStatus(-6);
                } else {
                    // Any other IOException gets -8, the same code as NetworkErrorException and
                    // generic exceptions, so -8 alone does not tell these apart.
                    acsLocalVirusLibLatestInfo.setHttpStatus(-8);
                }
                FileTools.logError(e);
            } catch (InterruptedException e) {
                // -7 is set when the query is interrupted while waiting.
                acsLocalVirusLibLatestInfo.setHttpStatus(-7);
                FileTools.logError(e);
            } catch (NullPointerException e) {
                // -9 is reserved for a NullPointerException raised inside the checker.
                acsLocalVirusLibLatestInfo.setHttpStatus(-9);
                FileTools.logError(e);
            } catch (NetworkErrorException e) {
                acsLocalVirusLibLatestInfo.setHttpStatus(-8);
                FileTools.logError(e);
            } catch (Exception e) {
                acsLocalVirusLibLatestInfo.setHttpStatus(-8);
                FileTools.logError(e);
            }
        }

        return acsLocalVirusLibLatestInfo;
    }

    /**
     * Get the Virus database Version info
     * @return the version of virus database
     */
    public String getLocalVirusLibraryVersion() {
        // Reads the stored version name, or EngineConfig's built-in default when none was ever
        // saved.
        String libVersionName = engineConfig.getLocalLibVersionName();
        LogUtil.logDebug("AcsEngine", "getLocalVirusLibraryVersion libVersionName : "
                + libVersionName);
        return libVersionName;
    }

    /**
     * Prefers the version saved by the constructor or by an update. The native engine is queried
     * only when that is empty and a native object exists, and that queried value is not saved
     * back.
     */
    public String getEngineVersion() {
        AcsEngineModel engine = engineStore.getEngineInfo();
        String engineVersion = engine.getEngineVName();
        if (TextUtils.isEmpty(engineVersion) && null != mNative) {
            synchronized (AcsNative.class) {
                mNative.acsInitialize(applicationContext.getCacheDir().getAbsolutePath());
                mNative.acsCertValidate();
                return mNative.acsVersion();
            }
        }
        return engineVersion;
    }

    /**
     * Marks the engine as not working when no scan task is running.
     *
     * @return true if the native engine exists, or return false.
     */
    public boolean releaseEngine() {
        // Holding the native lock means the state cannot change while initialize is running. The
        // method returns true whenever a native object exists, even if running tasks kept the
        // state unchanged; for example, with two tasks running the state stays as is.
        synchronized (AcsNative.class) {
            if (null != mNative) {
                if (innerTaskMap.size() == 0) {
                    mEngineState = EngineState.STATE_NOT_WORKING;
                }
                LogUtil.logNotice("AcsEngine", "acs engine release engine, innerTaskMap size : "
                        + innerTaskMap.size());
                return true;
            }
        }
        return false;
    }

    /**
     * Start to scan.
     *
     * @param taskId The id of this scan task.
     * @param filePaths All file path list to be scanned by this task.
     * @param isFull true for full scan, false for quick scan.
     * @param callback The scan callback.
     * @return return true if method execute success, or return false.
     */
    public boolean startScan(String taskId, List<String> filePaths, boolean isFull, String sizeLimit,
            ScanCallback callback) {

        // The task is registered before its startScan call and removed once that call returns, so
        // cancelScan can reach it only during the call.
        try {
            if (null == mNative) {
                return false;
            }
            AcsScanTask acsScanTask = new AcsScanTask(taskId, mNative, filePaths, isFull, sizeLimit,
                    callback);
            // A duplicate taskId replaces the earlier entry, and the later remove drops whichever
            // task is mapped under that id.
            innerTaskMap.put(taskId, acsScanTask);
            acsScanTask.startScan();
            innerTaskMap.remove(taskId);

            LogUtil.logDebug("AcsEngine", "=== startScan finish  : " + taskId
                    + " , innerTaskMap size : " + innerTaskMap.size());

        } catch (InterruptedException e) {
            FileTools.logError(e);
            // AcsScanTask's cancel signal, not an interrupt of this thread, which runs later scans.
            innerTaskMap.remove(taskId);
            return false;
        }

        // Returns true when the scan finished; false when the native engine was never created
        // or the scan was interrupted.
        return true;
    }

    /**
     * Returns null, not an empty list, when the path has no cached result or the result has no
     * threats. Otherwise it returns names in the order of the cached threat infos.
     */
    public List<String> queryVirusNamesByPath(String filePath) {
        List<String> virusNames = null;

        AcsScanResult scanResult = engineStore.queryResultByPath(filePath);
        if (null != scanResult) {
            List<ThreatInfo2> virusInfos = scanResult.getThreatInfos();
            if (null != virusInfos && virusInfos.size() > 0) {
                virusNames = new ArrayList<String>();
                for (ThreatInfo2 threatInfo : virusInfos) {
                    virusNames.add(threatInfo.getName());
                }
            }
        }
        LogUtil.logNotice("AcsEngine", "queryVirusNamesByPath from acs, path : " + filePath
                + " , virusNames : "
                + (null == virusNames ? "" : virusNames.toString()));
        return virusNames;
    }

    /**
     * Combines the checkLibUpdate result with the same network status codes as
     * queryLocalVirusLibraryUpdateInfo. For example, a ConnectException leaves result at -1 and
     * sets status -3.
     */
    public AcsLocalVirusLibUpdateInfo updateLocalVirusLibraryWithStatus(boolean silently) {
        AcsLocalVirusLibUpdateInfo acsLocalVirusLibUpdateInfo = new AcsLocalVirusLibUpdateInfo();
        // checker result
        acsLocalVirusLibUpdateInfo.setResult(-1);
        synchronized (AcsEngine.class) {
            try {
                LibUpdateChecker checker = new LibUpdateChecker();
                acsLocalVirusLibUpdateInfo.setResult(checker.checkLibUpdate(new LibUpdateRequest(silently)));
                // no exception, clean error state
                acsLocalVirusLibUpdateInfo.setHttpStatus(0);
                LogUtil.logDebug("AcsEngine", "updateLocalVirusLibraryWithStatus updateInfo : "
                        + acsLocalVirusLibUpdateInfo.toString());
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException) {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-1);
                } else if (e instanceof UnknownHostException) {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-2);
                } else if (e instanceof ConnectException) {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-3);
                } else if (e instanceof BindException) {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-4);
                } else if (e instanceof NoRouteToHostException) {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-5);
                } else if (e instanceof ProtocolException) {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-6);
                } else {
                    acsLocalVirusLibUpdateInfo.setHttpStatus(-8);
                }
                FileTools.logError(e);
            } catch (InterruptedException e) {
                acsLocalVirusLibUpdateInfo.setHttpStatus(-7);
                FileTools.logError(e);
            } catch (NetworkErrorException e) {
                acsLocalVirusLibUpdateInfo.setHttpStatus(-8);
                FileTools.logError(e);
            } catch (NullPointerException e) {
                acsLocalVirusLibUpdateInfo.setHttpStatus(-9);
                FileTools.logError(e);
            } catch (Exception e) {
                acsLocalVirusLibUpdateInfo.setHttpStatus(-8);
                FileTools.logError(e);
            }
        }
        // 1 means the new library was downloaded
        if (1 == acsLocalVirusLibUpdateInfo.getResult()) {
            // Re-reads the library path after the download, then initializes the native engine and
            // validates its certificate before reading its version. The store then holds the
            // engine version as seen after the update.
            String currentLocalscanLibraryPath = engineConfig.getLocalLibPath();
            AcsEngineModel acsEngine = new AcsEngineModel();
            synchronized (AcsNative.class) {
                mNative.acsInitialize(applicationContext.getCacheDir().getAbsolutePath());
                mNative.acsCertValidate();
                acsEngine.setEngineVName(mNative.acsVersion());
                acsEngine.setLibVName(currentLocalscanLibraryPath);
            }
            engineStore.saveEngineInfo(acsEngine);
            LogUtil.logDebug("AcsEngine", "AcsEngine updateLocalVirusLibrary success, " +
                    "update acs engine table : " + acsEngine.toString());
            // after virus library update success, delete all old localscan history and cloud cache
            LogUtil.logDebug("AcsEngine", "updateLocalVirusLibrary success, delete all old " +
                    "localscan history and cloud cache");
            // Runs after saving the new engine info. The store it clears is the one
            // queryVirusNamesByPath reads.
            engineStore.clearCache();
        }
        return acsLocalVirusLibUpdateInfo;
    }

    /**
     * Cancel scan if the AcsEngine is scanning now, or do nothing if has
     * no scan task running now.
     *
     * @param taskId The id is used for mark the running scan task.
     */
    public void cancelScan(String taskId) {
        // The map is synchronized, so startScan may modify it from another thread while it is
        // read here.
        AcsScanTask acsScanTask = innerTaskMap.get(taskId);
        LogUtil.logNotice("AcsEngine", "cancelScan taskId : " + taskId
                + " , acsScanTask == null : " + (null == acsScanTask));

        if (null != acsScanTask) {
            // Signals the task to stop. startScan's own catch also removes the id, and removing an
            // id twice has no effect.
            acsScanTask.cancelTask();
            innerTaskMap.remove(taskId);
            LogUtil.logNotice("AcsEngine", "cancelScan taskId : " + taskId
                    + " , innerTaskMap size : " + innerTaskMap.size());
            // For example, with tasks A and B running, cancelling A leaves one entry and the state
            // unchanged; cancelling B then sets IDLE.
            if (innerTaskMap.size() == 0) {
                mEngineState = EngineState.STATE_IDLE;
            }
        }
    }

    /**
     * Update local virus library.
     *
     * @param silently update silently or not.
     * @return The result of updating library, -1 if an exception occurred.
     */
    public int updateLocalVirusLibrary(boolean silently) {
        // Same update flow as updateLocalVirusLibraryWithStatus, but any exception just leaves -1,
        // so the caller cannot tell which failure occurred.
        int status = -1;
        synchronized (AcsEngine.class) {
            try {
                LibUpdateChecker checker = new LibUpdateChecker();
                status = checker.checkLibUpdate(new LibUpdateRequest(silently));
            } catch (NetworkErrorException e) {
                FileTools.logError(e);
            } catch (IOException e) {
                FileTools.logError(e);
            } catch (InterruptedException e) {
                FileTools.logError(e);
            } catch (NullPointerException e) {
                FileTools.logError(e);
            } catch (Exception e) {
                FileTools.logError(e);
            }

            LogUtil.logDebug("AcsEngine", "updateLocalVirusLibrary updateState  : " + status);
        }
        // 1 means the new library was downloaded
        if (1 == status) {
            // Same post-download refresh as in updateLocalVirusLibraryWithStatus: native re-init,
            // version read, save, then cache clear.
            String currentLocalscanLibraryPath = engineConfig.getLocalLibPath();
            AcsEngineModel acsEngine = new AcsEngineModel();
            synchronized (AcsNative.class) {
                mNative.acsInitialize(applicationContext.getCacheDir().getAbsolutePath());
                mNative.acsCertValidate();
                acsEngine.setEngineVName(mNative.acsVersion());
                acsEngine.setLibVName(currentLocalscanLibraryPath);
            }
            engineStore.saveEngineInfo(acsEngine);
            LogUtil.logDebug("AcsEngine", "AcsEngine updateLocalVirusLibrary success, " +
                    "update acs engine table : " + acsEngine.toString());
            // after virus library update success, delete all old localscan history and cloud cache
            LogUtil.logDebug("AcsEngine", "updateLocalVirusLibrary success, delete all old " +
                    "localscan history and cloud cache");
            engineStore.clearCache();
        }
        return status;
    }

    /**
     * Initialization for the AcsEngine
     *
     * @param scanMode Used to set scan mode
     * @param tempPath Directory used by the native engine for temporary files
     * @return true if initialize successfully, or return false.
     */
    public boolean initialize(int scanMode, String tempPath) {
        LogUtil.logDebug("AcsEngine", "initialize scanMode  : " + scanMode);
        // The whole setup runs under the native lock, so other methods that take this lock cannot
        // use mNative while it is being replaced and configured.
        synchronized (AcsNative.class) {
            String currentLocalscanLibraryPath = engineConfig.getLocalLibPath();
            LogUtil.logDebug("AcsEngine", "initialize load acs lib path : "
                    + currentLocalscanLibraryPath);
            // library not updated yet, use the bundled default
            if (TextUtils.isEmpty(currentLocalscanLibraryPath)) {
                // getLocalLibPath already falls back to this same file when no path is stored, so
                // this branch is reached when an empty path was saved.
                File acsLibDirectory = applicationContext.getDir(
                        EngineConfig.sdkDirName, Context.MODE_PRIVATE);
                currentLocalscanLibraryPath = new File(acsLibDirectory, "init.tgs")
                        .getAbsolutePath();
                LogUtil.logDebug("AcsEngine", "initialize acs lib not update yet, " +
                        "use default init.tg " + currentLocalscanLibraryPath);
            }
            LogUtil.logDebug("AcsEngine", "initialize mEngineState : " + mEngineState);
            // Resetting the state before any check leaves a failed call NOT_WORKING with
            // initSuccess false, even if an earlier initialize had succeeded.
            mNative = new AcsNative();
            initSuccess = false;
            mEngineState = EngineState.STATE_NOT_WORKING;
            // Checked right after construction because a native load failure leaves this static
            // flag set, and calling any native method then would fail; the engine stays marked
            // as not working.
            if (AcsNative.sIsInitFail) {
                LogUtil.logDebug("AcsEngine", "initialize AcsNative.sIsInitFail step : "
                        + InitResult.FAIL_ENGINE_ERROR);
                return false;
            }
            // tempPath must name an existing directory; a null tempPath makes the File constructor
            // throw a NullPointerException.
            File tempDir = new File(tempPath);
            if (!tempDir.isDirectory()) {
                LogUtil.logDebug("AcsEngine", "initialize cacheDir step : "
                        + InitResult.FAIL_ENGINE_ERROR);
                return false;
            }
            // Removes leftover files whose names contain "acs-temp-dex" before native init.
            // listFiles returns null on an I/O error, in which case nothing is deleted; each
            // delete result is ignored.
            File[] dexFiles = tempDir.listFiles();
            if (null != dexFiles) {
                for (File dexFile : dexFiles) {
                    if (dexFile.getName().contains("acs-temp-dex")) {
                        dexFile.delete();
                    }
                }
            }

            // Only the acsInitialize result is checked, with 0 as success; the acsCertValidate
            // result is not used.
            int result = mNative.acsInitialize(tempDir.getAbsolutePath());
            mNative.acsCertValidate();

            LogUtil.logDebug("AcsEngine", "initialize acsInitialize num1 : " + result);
            if (result != 0) {
                LogUtil.logDebug("AcsEngine", "initialize acsInitialize  step : "
                        + InitResult.FAIL_ENGINE_ERROR);
                return false;
            }

            // From this step on, a nonzero result releases the native engine before returning
            // false. An UnsatisfiedLinkError from acsRelease is logged rather than thrown.
            result = mNative.acsSetMode(scanMode);
            LogUtil.logDebug("AcsEngine", "initialize acsSetMode :" + scanMode + " ; num2 : " + result);
            if (result != 0) {
                try {
                    mNative.acsRelease();
                } catch (UnsatisfiedLinkError e) {
                    FileTools.logError(e);
                }
                LogUtil.logDebug("AcsEngine", "initialize acsSetMode  step : "
                        + InitResult.FAIL_ENGINE_ERROR);
                return false;
            }

            // Applies the fixed filter value 7; any nonzero return fails initialization the same
            // way as acsSetMode.
            result = mNative.acsSetFilter(7);
            LogUtil.logDebug("AcsEngine", "initialize acsSetFilter num3 : " + result);
            if (result != 0) {
                try {
                    mNative.acsRelease();
                } catch (UnsatisfiedLinkError e) {
                    FileTools.logError(e);
                }
                LogUtil.logDebug("AcsEngine", "initialize acsSetFilter  step : "
                        + InitResult.FAIL_ENGINE_ERROR);
                return false;
            }
            // The current-scan version names are written before the database loads, so they are
            // updated even when acsUpdateDatabase then fails. A null engine name is stored as the
            // text "null".
            engineConfig.setCurrentScanLocalLibVersionName(engineConfig
                    .getLocalLibVersionName());
            AcsEngineModel acsEngine = engineStore.getEngineInfo();
            engineConfig.setCurrentScanLocalEngineVersion("" + acsEngine.getEngineVName());
            // Loads the virus library from the resolved path; a nonzero result counts as a library
            // error rather than an engine error.
            result = mNative.acsUpdateDatabase(currentLocalscanLibraryPath);
            LogUtil.logDebug("AcsEngine", "initialize acsUpdateDatabase currentLocalscanLibraryPath : "
                    + currentLocalscanLibraryPath
                    + " ; num4 : "
                    + result
                    + " ; setCurrentLocalscanEngine : "
                    + acsEngine.getEngineVName()
                    + " ; LocalLibraryVersionName : " + engineConfig.getLocalLibVersionName());

            if (result != 0) {
                try {
                    mNative.acsRelease();
                } catch (UnsatisfiedLinkError e) {
                    FileTools.logError(e);
                }
                LogUtil.logDebug("AcsEngine", "initialize acsUpdateDatabase  step : "
                        + InitResult.FAIL_LOCAL_LIB_ERROR);
                return false;
            }

            // Prepares threat descriptions only once the library has loaded.
            FileScanResultThreatInfo.initDescriptions();

            // The engine becomes idle and initSuccess true only after all four native steps
            // returned 0; initSuccess is reset to false whenever a new native engine is created.
            mEngineState = EngineState.STATE_IDLE;
            LogUtil.logDebug("AcsEngine", "initialize SUCCESS  : " + InitResult.SUCCESS);
            initSuccess = true;
            return true;
        }
    }

    /**
     * Returns null when no native object exists. Otherwise every call re-initializes the native
     * engine with the cache directory and validates its certificate before the static lookup,
     * whose result is returned as is.
     */
    public String[] getDfcOperations(String packageName) {
        synchronized (AcsNative.class) {
            if (null == mNative) {
                return null;
            }

            mNative.acsInitialize(applicationContext.getCacheDir().getAbsolutePath());
            mNative.acsCertValidate();
            return AcsNative.dfcGetOperations(packageName);
        }
    }
}
