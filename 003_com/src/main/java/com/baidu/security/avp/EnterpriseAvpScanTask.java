/*
 * Runs one virus scan task over a list of file paths, trying up to three engines selected by the
 * policy bit mask: 1 is the cloud engine, 2 is acs and 4 is bde. startScan sends the paths to the
 * cloud first when the network allows it. Paths the cloud judges are then dropped, and the rest go
 * to bde and/or acs from onCloudFinish. Each engine's results are converted to AvpScanResult,
 * filtered by the policy level, marked for stubborn-virus and sample-wanted status, reported
 * through onAvpProgress and gathered in finalResult for onAvpFinish. The shared path list shrinks
 * as engines resolve files, bdeResultMap holds bde verdicts when acs also runs, and the isCanceled
 * flag set by cancel stops every later callback.
 */
package com.baidu.security.avp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.avp.api.IAvpScanEngineListener;
import com.baidu.security.avp.api.model.AvpScanResult;
import c.b.libccb.model.AvpThreatInfo;
import com.baidu.security.avp.util.ResultFilter;
import com.baidu.security.avp.util.ThreatDescriptionBuilder;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.net.BackgroundExecutor;
import com.baidu.security.capability.SecurityCapabilityManager;
import com.baidu.security.engine.acs2.EngineConstants;
import com.baidu.security.engine.acs2.ScanCallback;
import com.baidu.security.engine.acs.AcsEngine;
import com.baidu.security.engine.acs.model.AcsScanResult;
import com.baidu.security.engine.bde2.ScanListener;
import com.baidu.security.engine.bde.BdeEngine;
import com.baidu.security.engine.result.ScanResult;
import com.baidu.security.engine.cloud.CloudScanListener;
import com.baidu.security.engine.cloud.ThreatInfo2;
import com.baidu.security.engine.cloud.engine.CloudEngine;
import com.baidu.security.engine.cloud.http.CloudThreatInfo;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.samplewanted.client.SampleWantedClient;
import com.baidu.security.samplewanted.model.SampleWantedInfo;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is handed as the callback to all three engines, so cloud, bde and acs completion
 * all arrive on this object and share its fields.
 */
public class EnterpriseAvpScanTask implements Cancelable, ScanCallback, ScanListener, CloudScanListener {

    private Context context;

    /**
     * Grows by appending the filtered cloud results, the bde-only results and each acs item. The
     * same list object is passed to onAvpFinish.
     */
    private List<AvpScanResult> finalResult;

    /**
     * Volatile because cancel may run on a different thread from the engine callbacks. The
     * callbacks re-check it between slow steps and return early once it is set.
     */
    private volatile boolean isCanceled;

    private CloudEngine cloudEngine;

    private AcsEngine acsEngine;

    private BdeEngine bdeEngine;

    /**
     * Passed unchanged to every engine's startScan. The constructor overwrites its initial true
     * with the setting from SecurityCapabilityManager.
     */
    private boolean usedCache;

    protected PackageManager packageManager;

    protected PackageInfo packageInfo;

    private String taskId;

    /**
     * Read once from the settings in the constructor and passed only to the acs engine's
     * startScan.
     */
    private String sizeLimit;

    private boolean useNetworkScan;

    /**
     * Computed once from the constructor's path list by resolveScanType and passed only to the
     * cloud engine.
     */
    private int taskScanType;

    private IAvpScanEngineListener listener;

    /**
     * Bit mask read in initMultiEngine: 1 enables cloud, 2 enables acs, 4 enables bde. It stays 0
     * until startScan runs, so every bit test fails before that.
     */
    private int multiEngineScanMode;

    private long globalStartTime;

    /**
     * Used as a lap timer. onCloudStart sets it, and onCloudFinish resets it after each stage so
     * every log line shows only that stage's duration.
     */
    private long cloudStartTime;

    /**
     * Running index handed to onAvpProgress. It is shared by results from all engines and is never
     * reset, so the numbering continues across cloud, bde and acs reports.
     */
    private int progressCount;

    private String taskSuffix;

    /**
     * Holds the path count at construction. Cloud and bde later remove resolved paths from
     * filePaths, so this keeps the original total for progress reports.
     */
    private int totalFileCount = 0;

    /**
     * This is the caller's list itself, not a copy. onCloudFinish and onScanResult remove resolved
     * paths from it, so the caller's list is mutated.
     */
    private List<String> filePaths;

    /**
     * Keyed by file path and filled only when both bde and acs are enabled. onItemScanned looks up
     * each acs item here to decide whether the bde verdict should replace it.
     */
    private Map<String, AvpScanResult> bdeResultMap;

    protected SecurityCapabilityManager scanSettings;

    /**
     * constructor
     *
     * @param taskId         task id
     * @param filePaths      filePaths
     * @param useNetworkScan use network scan
     * @param listener       engine listener
     */
    public EnterpriseAvpScanTask(String taskId, List<String> filePaths, boolean useNetworkScan,
                                 IAvpScanEngineListener listener) {
        this.filePaths = new ArrayList<>();
        this.finalResult = new ArrayList<>();
        this.isCanceled = false;
        this.usedCache = true;
        this.bdeResultMap = new HashMap<>();

        LogUtil.logNotice("EnterpriseAvpScanTask", " taskId : " + taskId);
        this.context = AppCtxHolder.getContext();
        this.scanSettings = SecurityCapabilityManager.getInstance(context);
        // Replaces the true set three lines above, so the cache flag always comes from the current
        // settings.
        usedCache = scanSettings.isCacheEnabled();
        sizeLimit = scanSettings.getSizeLimit();

        this.taskId = taskId;
        taskSuffix = "_" + taskId;
        this.useNetworkScan = useNetworkScan;

        // Must run after context is set, because for several paths resolveScanType asks the
        // PackageManager for the installed packages.
        taskScanType = resolveScanType(filePaths);

        this.filePaths = filePaths;
        // filePaths must be non-null at this point, even though resolveScanType accepts null.
        totalFileCount = filePaths.size();
        this.listener = listener;

        cloudEngine = CloudEngine.getInstance();
        acsEngine = AcsEngine.getInstance();
        bdeEngine = BdeEngine.getInstance();
        // If this app's own package is not found, packageInfo stays null, and
        // callOnProgressListener then skips its own-app check.
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileTools.logError(e);
        }
    }

    /**
     * Reports results one at a time, in list order, and stops partway if the task is canceled.
     * Before each report, an entry whose path equals this app's installed APK is reset to level 1
     * with no threats, so the app never reports itself.
     */
    private void callOnProgressListener(List<AvpScanResult> avpScanResultList) {
        LogUtil.logNotice("EnterpriseAvpScanTask", " callOnProgressListener totalResult size : " + avpScanResultList.size());
        for (AvpScanResult avpResult : avpScanResultList) {
            if (isCanceled) {
                //是否中途取消
                return;
            }
            //进度回调特殊处理自己安全应用APP的结果
            if (packageInfo != null && packageInfo.applicationInfo.sourceDir.equals(avpResult.getPath())) {
                //安全应用自己的结果返回为1
                avpResult.setLevel(1);
                //安全应用自己强杀结果去除
                avpResult.setStubbornVirus(false);
                //保护了安全应用自己的sample_wanted标志
                avpResult.setSampleWanted(false);
                //保护了安全应用自己的threatInfo信息
                avpResult.getThreatInfos().clear();
            }
            if (null != listener) {
                // Progress indices start at 0, so the last index equals totalFileCount - 1. With 3
                // files the calls are (0,2), (1,2) and (2,2).
                listener.onAvpProgress(progressCount, totalFileCount - 1, avpResult);
            }
            // Counts every result even when no listener is set, so the index stays aligned with
            // the number of results handled.
            progressCount++;
        }
    }

    /**
     * Sends onAvpFinish and then onAvpEnd. It does nothing once canceled, because cancel has
     * already sent onAvpCancel and onAvpEnd to the listener.
     */
    private void callOnFinishAndEndListener(List<AvpScanResult> totalResult) {

        //是否中途取消
        if (isCanceled) {
            return;
        }
        LogUtil.logNotice("EnterpriseAvpScanTask", "callOnFinishAndEndListener mListener != null : " + (listener != null));
        if (null != listener) {
            listener.onAvpFinish(totalResult);
            listener.onAvpEnd();
        }
    }

    /**
     * Starts the policy refresh on the background executor and returns at once. startScan does not
     * wait for it, so initMultiEngine may still read the settings as they were before the fetch.
     */
    private void doAsyncNetWork() {
        LogUtil.logDebug("EnterpriseAvpScanTask", " doAysncNetWork ");

        LogUtil.logNotice("EnterpriseAvpScanTask", "doAysncNetWork IsFirstSecurityPolicyPullSuccess : " + scanSettings.isFirstPolicyPullSuccess());
        LogUtil.logNotice("EnterpriseAvpScanTask", "doAysncNetWork securitypolicypull async");
        if (NetworkUtil.isNetworkAvailable(context)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    clearCacheIfModeChanged();
                }

            });
        }
    }

    /**
     * Takes the scan mode and filter before fetchPolicy, then compares them with the values
     * afterwards and calls cloudEngine.shutdown() if either one changed. If fetchPolicy returns
     * null, nothing is compared. The network is checked again because this runs later, on another
     * thread.
     */
    private void clearCacheIfModeChanged() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            int oldAvScanMode = scanSettings.getAvScanMode();
            int oldAvScanFilter = scanSettings.getAvScanFilter();
            if (scanSettings.fetchPolicy(false) != null) {
                int currentAvScanMode = scanSettings.getAvScanMode();
                int currentAvScanFilter = scanSettings.getAvScanFilter();
                LogUtil.logDebug("EnterpriseAvpScanTask", "startScan oldAvScanMode : " + oldAvScanMode + " ; "
                        + "currentAvScanMode : " + currentAvScanMode);
                LogUtil.logDebug("EnterpriseAvpScanTask", "startScan oldAvScanFilter : " + oldAvScanFilter + " ; "
                        + "currentAvScanFilter : " + currentAvScanFilter);
                //扫描模式或扫描过滤配置发生变化，删除云端缓存
                if (oldAvScanMode != currentAvScanMode
                        || oldAvScanFilter != currentAvScanFilter) {
                    LogUtil.logDebug("EnterpriseAvpScanTask", "startScan scanMode or scanFilter change, delete all "
                            + "cloud cache ");
                    cloudEngine.shutdown();
                }
            }
        }
    }

    /**
     * Reads the engine mask and starts the cloud engine here when bit 1 is set. acs and bde are
     * initialized here only when there is no network. Otherwise startScan or onCloudFinish
     * initializes them just before they are used. An InterruptedException from initAcsEngine or
     * initBdeEngine means the task was canceled during init.
     */
    private void initMultiEngine() throws InterruptedException {

        multiEngineScanMode = scanSettings.getMultiEngineMode();
        LogUtil.logDebug("EnterpriseAvpScanTask", "initMultiEngine multiEngineScanMode : " + multiEngineScanMode);
        //cloud engine
        if ((multiEngineScanMode & 1) != 0) {
            if (!cloudEngine.isStarted()) {
                initCloudEngine();
            }
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            //acs engine
            if ((multiEngineScanMode & 2) != 0) {
                if (!acsEngine.isInitialized()) {
                    initAcsEngine("multi engine");
                }
            }

            //bde engine
            if ((multiEngineScanMode & 4) != 0) {
                if (!bdeEngine.isInitialized()) {
                    initBdeEngine();
                }
            }
        }
    }

    /**
     * bde is initialized after acs, so a bde-only mask (4) still initializes acs first. The check
     * for the acs library file only writes to the log. The bde init result is logged and not acted
     * on, and the engine root is the app cache directory.
     */
    private void initBdeEngine() throws InterruptedException {
        LogUtil.logDebug("EnterpriseAvpScanTask", "================== initEngine : bde ======================");
        String engineRootPath = context.getCacheDir().getAbsolutePath();
        //check  acs engine file
        File acsFile = new File(context.getDir(ScanConfig.ENGINE_DIR, Context.MODE_PRIVATE),
                "libacs.so");
        LogUtil.logNotice("EnterpriseAvpScanTask", " init acsEngineFile exist : " + acsFile.exists());
        //初始化acs 引擎
        if (!acsEngine.isInitialized()) {
            initAcsEngine("bde");
        }

        //bde engine engine
        boolean initResult = bdeEngine.init(engineRootPath);
        LogUtil.logNotice("EnterpriseAvpScanTask", "initAcsAndBdeEngine initResult3 : " + initResult);
    }

    /**
     * init cloud engine
     */
    private void initCloudEngine() {
        LogUtil.logDebug("EnterpriseAvpScanTask", "==================  initEngine : cloud  ======================");
        //check cloud engine file
        File cecFile = new File(context.getDir(ScanConfig.ENGINE_DIR, Context.MODE_PRIVATE),
                "libcec.so");
        LogUtil.logNotice("EnterpriseAvpScanTask", "init cecEngineFile exist : " + cecFile.exists());

        boolean initResult = cloudEngine.start();
        LogUtil.logNotice("EnterpriseAvpScanTask", "initCloudEngine initResult : " + initResult);
    }

    /**
     * release acs engine
     */
    private void releaseAcsEngine() {
        if (acsEngine != null && acsEngine.getState() != EngineConstants.EngineState.STATE_IDLE) {
            if (ScanConfig.DEBUG) {
                LogUtil.logDebug("EnterpriseAvpScanTask", "=========  release engine  ===================");
            }
            acsEngine.releaseEngine();
        }
    }

    /**
     * whether any of the paths is not the source dir of an installed app
     */
    protected boolean isContainUninstalledAppByPaths(List<String> filePaths) {
        if (filePaths == null || filePaths.size() == 0) {
            return false;
        } else {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages
                    (0);
            List<String> packageSourcePaths = new ArrayList<>();
            if (packageInfos != null) {
                for (PackageInfo packageInfo : packageInfos) {
                    packageSourcePaths.add(packageInfo.applicationInfo.sourceDir);
                }
            }
            for (String file : filePaths) {
                if (file != null && !packageSourcePaths.contains(file)) {
                    LogUtil.logNotice("EnterpriseAvpScanTask", "isContainUninstalledAppByPaths true, path"
                            + " : " + file);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * result callback from acs
     */
    @Override
    public void onResultsReady(List<AcsScanResult> results) {

        LogUtil.logNotice("EnterpriseAvpScanTask", "=============onAcsFinish========== isCanceled : " + isCanceled);
        if (!isCanceled) {
            callOnFinishAndEndListener(finalResult);
            releaseAcsEngine();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void onPrepare() {
    }

    @Override
    public void onError() {
        // The only work on an acs error is logging the total elapsed time. No finish or end
        // callback is sent from here.
        LogUtil.logNotice("EnterpriseAvpScanTask", "onAcsEnd  globalTime : " + (System.currentTimeMillis() - globalStartTime));
    }

    public void onSkip() {
    }

    public void onWarning() {
    }

    public void onRetry() {
    }

    public void onRelease() {
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onScanStopped() {
    }

    /**
     * A failed cloud scan leaves every file to the local engines, as a cloud scan that judged
     * none of them would.
     */
    @Override
    public void onCloudFail() {
        LogUtil.logNotice("EnterpriseAvpScanTask", "onCloudFail, go on with the local engines");
        // With null, onCloudFinish skips its result loop, so filePaths reaches the local engine
        // step unchanged.
        onCloudFinish(null);
    }

    @Override
    public void onCloudCancel() {
    }

    @Override
    public void onCloudStart() {
        LogUtil.logNotice("EnterpriseAvpScanTask", "onCloudStart scanFileList size : " + this.filePaths.size());
        // Sets the base time for the first timing log in onCloudFinish.
        cloudStartTime = System.currentTimeMillis();
    }

    /**
     * filter result by filter level
     */
    public List<AvpScanResult> filterByLevel(List<AvpScanResult> results) {

        LogUtil.logNotice("EnterpriseAvpScanTask", "filterResult filter level  : " + scanSettings.getAvScanFilter());
        //根据过滤策略进行过滤
        List<AvpScanResult> avpResultList = ResultFilter.filterByLevel(results,
                scanSettings.getAvScanFilter());
        ResultFilter.sanitize(avpResultList);
        return avpResultList;
    }

    /**
     * sync sampleWanted info
     */
    public List<AvpScanResult> syncSampleWantedInfo(List<AvpScanResult> results) {

        boolean isOpenSampleWanted = scanSettings.isSampleWantedEnabled();

        LogUtil.logNotice("EnterpriseAvpScanTask", "synchoniseSampleWantedInfo isOpenSampleWanted : " +
                isOpenSampleWanted);
        if (isOpenSampleWanted) {
            //开启了样本收集上报功能，获取样本收集信息
            List<SampleWantedInfo> sampleWantedList = new ArrayList<>();
            for (AvpScanResult info : results) {
                if (info.getThreatInfos() != null && info.getThreatInfos().size() > 0) {
                    SampleWantedInfo verifyInfo = new SampleWantedInfo();
                    verifyInfo.setNames(new ArrayList<String>());
                    for (AvpThreatInfo threatInfo : info.getThreatInfos()) {
                        verifyInfo.getNames().add(threatInfo.getName());
                    }
                    verifyInfo.setMagicMd5(info.getMagicMd5());
                    // File.length() returns 0 for a path that no longer exists, so a file deleted
                    // during the scan is reported with size "0".
                    verifyInfo.setFileSize("" + new File(info.getPath()).length());
                    sampleWantedList.add(verifyInfo);
                    LogUtil.logNotice("EnterpriseAvpScanTask", "synchoniseSampleWantedInfo add verify info : " +
                            verifyInfo.toString());
                    LogUtil.logNotice("EnterpriseAvpScanTask", "synchoniseSampleWantedInfo add verify AvpScanResult : " +
                            info.toString());
                }
            }
            if (sampleWantedList.size() > 0) {
                //collect all sample wanted info
                SampleWantedClient client = new SampleWantedClient();
                List<String> sampleWantedMd5 = client.queryWantedMd5s(sampleWantedList, 0);
                // A null reply leaves every result unmarked; the method still returns the same
                // list it was given.
                if (sampleWantedMd5 != null) {
                    for (AvpScanResult info : results) {
                        if (sampleWantedMd5.contains(info.getMagicMd5())) {
                            info.setSampleWanted(true);
                            LogUtil.logNotice("EnterpriseAvpScanTask", "synchoniseSampleWantedInfo set "
                                    + "SampleWanted info : " + info.toString());
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * convert to AvpScanResult
     */
    protected List<AvpScanResult> convertCloudResults(List<CloudScanResult> cloudResults) {

        List<AvpScanResult> avpResults = new ArrayList<>();

        if (cloudResults != null) {
            //转换为通用结果
            for (int i = 0; i < cloudResults.size(); i++) {
                CloudScanResult cloudResult = cloudResults.get(i);
                AvpScanResult avpResult = new AvpScanResult();
                avpResult.setLevel(cloudResult.getLevel());
                avpResult.setPkgName(cloudResult.getPkgName());
                avpResult.setLabel(cloudResult.getLabel());
                avpResult.setPath("" + cloudResult.getPath());
                avpResult.setMagicMd5("" + cloudResult.getMagicMd5());

                List<AvpThreatInfo> threatInfos = new ArrayList<>();
                if (cloudResult.getThreatInfos() != null) {
                    for (CloudThreatInfo cloudThreatInfo : cloudResult.getThreatInfos()) {
                        AvpThreatInfo avpThreatInfo = new AvpThreatInfo();
                        // Each threat field is copied only when it is non-null, so missing values
                        // keep whatever AvpThreatInfo sets by default.
                        if (cloudThreatInfo.getName() != null) {
                            avpThreatInfo.setName(cloudThreatInfo.getName());
                        }
                        avpThreatInfo.setRating(cloudThreatInfo.getRating());

                        //风险标签
                        if (cloudThreatInfo.getRisks() != null) {
                            avpThreatInfo.setRisks(cloudThreatInfo.getRisks());
                        }

                        //隐私标签
                        if (cloudThreatInfo.getPrivacies() != null) {
                            avpThreatInfo.setPrivacies(cloudThreatInfo.getPrivacies());
                        }

                        //危险标签
                        if (cloudThreatInfo.getActions() != null) {
                            avpThreatInfo.setActions(cloudThreatInfo.getActions());
                        }

                        //病毒style
                        if (cloudThreatInfo.getStyles() != null) {
                            avpThreatInfo.setStyles(cloudThreatInfo.getStyles());
                        }

                        //行为
                        if (cloudThreatInfo.getBehaviors() != null) {
                            avpThreatInfo.setBehaviors(cloudThreatInfo.getBehaviors());
                        }

                        //风险描述
                        avpThreatInfo.setDescription(ThreatDescriptionBuilder.buildDescription(context,
                                avpThreatInfo));
                        threatInfos.add(avpThreatInfo);
                    }
                    // Set only when the cloud result has a threat list. Otherwise the
                    // AvpScanResult keeps its own default threat list.
                    avpResult.setThreatInfos(threatInfos);
                }
                avpResults.add(avpResult);
            }
        }
        return avpResults;
    }

    /**
     * Sets the flag first, so callbacks already running see it at their next check. It then
     * cancels this taskId in all three engines, tells the listener onAvpCancel and onAvpEnd, and
     * releases acs. A second call returns at the early check and sends nothing.
     */
    @Override
    public void cancel() {
        LogUtil.logNotice("EnterpriseAvpScanTask", "cancel : " + isCanceled);

        if (isCanceled) {
            return;
        }
        isCanceled = true;
        if (cloudEngine != null) {
            cloudEngine.cancelScan(taskId);
        }
        if (bdeEngine != null) {
            bdeEngine.cancelScan(taskId);
        }
        if (acsEngine != null) {
            acsEngine.cancelScan(taskId);
        }

        if (listener != null) {
            listener.onAvpCancel();
            listener.onAvpEnd();
        }
        releaseAcsEngine();
    }

    /**
     * defined scan type
     * @param  filePaths file paths
     * @return scantype
     */
    protected int resolveScanType(List<String> filePaths) {
        if (filePaths != null) {
            if(filePaths.size() == 1) {
                return 1;
            } else if(isContainUninstalledAppByPaths(filePaths)) { 
                return 3;
            }
        }
        
        return 2;
    }

    @Override
    public void onScanResult(List<ScanResult> scanResults) {

        LogUtil.logNotice("EnterpriseAvpScanTask", "bde finish scanFileList size : " + this.filePaths.size());

        // Collects only results whose level is not 0, along with their paths. Level-0 results are
        // dropped here and can only stay at 0 when acs is also enabled.
        List<ScanResult> tempLeveredResult = new ArrayList<>();
        List<String> tempRemoveList = new ArrayList<>();
        for (ScanResult result : scanResults) {
            //当只开启了bde扫描引擎的时候，接收到0结果没有其他引擎的结果，复原成1接着走后续流程
            if ((multiEngineScanMode & 4) != 0
                    && (multiEngineScanMode & 2) == 0 && result.getLevel() == 0) {
                LogUtil.logNotice("EnterpriseAvpScanTask", "bde scan only, replace unknown to safe, before replace : "
                        + result.toString());
                result.setLevel(1);
                LogUtil.logNotice("EnterpriseAvpScanTask", "bde scan only, replace unknown to safe, after replace : "
                        + result.toString());
            }
            if (result.getLevel() != 0) {
                tempLeveredResult.add(result);
                tempRemoveList.add(result.getPath());
            }

        }
        List<AvpScanResult> bdeInfos = convertBdeResults(tempLeveredResult);

        LogUtil.logNotice("EnterpriseAvpScanTask", " onBdeFinish mMultiEngineScanMode : " + multiEngineScanMode);

        // 当既开启了bde，又开启了acs的时候，暂存bde扫描的结果，不回调扫描结果
        if ((multiEngineScanMode & 4) != 0
                && (multiEngineScanMode & 2) != 0) {
            LogUtil.logNotice("EnterpriseAvpScanTask", " onBdeFinish cache bde scan result for " +
                    "filter acs scan ");
            // Only the latest bde batch is kept. A second onScanResult replaces earlier entries
            // instead of merging with them.
            bdeResultMap.clear();
            if (bdeInfos != null) {
                for (AvpScanResult bdeInfo : bdeInfos) {
                    bdeResultMap.put(bdeInfo.getPath(), bdeInfo);
                }
            }
        }
        //当仅有bde开启时，进度回调bde的暂存结果即可
        else if ((multiEngineScanMode & 4) != 0
                && (multiEngineScanMode & 2) == 0) {

            if (ScanConfig.DEBUG) {
                // bdeInfos is never null here, because convertBdeResults always returns a list.
                LogUtil.logNotice("EnterpriseAvpScanTask", "before filter bde result : " + bdeInfos.toString());
                if (bdeInfos != null && bdeInfos.size() > 0) {
                    FileTools.writeToCacheFile(AppCtxHolder.getContext(),
                            "cloud_before_filter" + taskSuffix, bdeInfos.toString());
                }
            }

            // Same order as in onCloudFinish: level filter, then stubborn-virus marks, then
            // sample-wanted marks, which need the network.
            bdeInfos = filterByLevel(bdeInfos);
            bdeInfos = syncStubbornVirusInfo(bdeInfos);
            if (NetworkUtil.isNetworkAvailable(context)) {
                bdeInfos = syncSampleWantedInfo(bdeInfos);
            }
            if (ScanConfig.DEBUG) {
                LogUtil.logNotice("EnterpriseAvpScanTask", "after filter bde result : " + bdeInfos.toString());
                for (AvpScanResult info : bdeInfos) {
                    if (info.getLevel() != 1 && info.getLevel() != 0) {
                        FileTools.writeToCacheFile(AppCtxHolder.getContext(),
                                "scanviruslist" + taskSuffix,
                                info.toString());
                    }
                }
                if (bdeInfos != null && bdeInfos.size() > 0) {
                    FileTools.writeToCacheFile(AppCtxHolder.getContext(),
                            "cloud_after_filter" + taskSuffix, bdeInfos.toString());
                }
            }
            callOnProgressListener(bdeInfos);

            // Results are added to finalResult after progress is reported, and the resolved paths
            // are removed from the shared path list before finish is sent.
            finalResult.addAll(bdeInfos);
            this.filePaths.removeAll(tempRemoveList);
            LogUtil.logNotice("EnterpriseAvpScanTask", " onBdeFinish mFilePaths size : " + this.filePaths.size()
                    + " , isCanceled : " + isCanceled);
            if (!isCanceled) {
                callOnFinishAndEndListener(finalResult);
                releaseAcsEngine();
            }
        }
    }

    /**
     * init acs Engine
     * @param from from module name
     */
    private void initAcsEngine(String from) throws InterruptedException {
        LogUtil.logDebug("EnterpriseAvpScanTask", "==================  initEngine : acs  ======================"
                + "from : " + from);
        String engineRootPath = context.getCacheDir().getAbsolutePath();

        //config acs scan mode
        int acsScanMode = scanSettings.getAvScanMode();

        //check  acs engine file
        File acsFile = new File(context.getDir(ScanConfig.ENGINE_DIR, Context.MODE_PRIVATE),
                "libacs.so");
        LogUtil.logNotice("EnterpriseAvpScanTask", " init acsEngineFile exist : " + acsFile.exists() + " ; acsScanMode "
                + ": " + acsScanMode);

        long initAcsEngineStartTime = System.currentTimeMillis();
        boolean initResult = acsEngine.initialize(acsScanMode, engineRootPath);
        LogUtil.logNotice("EnterpriseAvpScanTask", "init mAcsEngine usetime : " +
                (System.currentTimeMillis() - initAcsEngineStartTime) + " , from : " + from);
        LogUtil.logNotice("EnterpriseAvpScanTask", "init mAcsEngine initResult : " + initResult +
                "  ; getAcsEngineVersion : " + acsEngine.getEngineVersion());
        if (isCanceled) {
            throw new InterruptedException("user cancel exception");
        }
    }

    @Override
    public void onCloudFinish(List<CloudScanResult> scanResults) {
        LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish time : " +
                (System.currentTimeMillis() - cloudStartTime) + " ,  globalTime : " +
                (System.currentTimeMillis() - globalStartTime) + " ; result size : " +
                (scanResults != null ? scanResults.size() : 0));
        // Resets the lap timer so the next timing log measures only the filtering stage.
        cloudStartTime = System.currentTimeMillis();
        List<CloudScanResult> tempLeveredResult = new ArrayList<>();
        if (scanResults != null) {
            LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish scanFileList size : " + this.filePaths.size());
            for (CloudScanResult result : scanResults) {
                //当只开启了云端扫描引擎的时候，接收到0结果没有其他引擎的结果，复原成1接着走后续流程
                if (multiEngineScanMode == 1 && result.getLevel() == 0) {
                    LogUtil.logNotice("EnterpriseAvpScanTask", "cloud scan only, replace unknown to safe, before "
                            + "replace : " + result.toString());
                    result.setLevel(1);
                    LogUtil.logNotice("EnterpriseAvpScanTask", "cloud scan only, replace unknown to safe, after "
                            + "replace : " + result.toString());
                }
                if (result.getLevel() != 0) {
                    tempLeveredResult.add(result);
                    // Removes the judged path from the shared list, one occurrence per result, so
                    // the local engines get only the paths the cloud left at level 0.
                    filePaths.remove(result.getPath());
                }
            }
        }
        LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish tempLeveredResult size : " + tempLeveredResult.size()
                + ", scanFileList size : "
                + filePaths.size());
        // 本轮扫描检测到威胁
        if (tempLeveredResult.size() > 0) {
            List<AvpScanResult> cloudInfos = convertCloudResults(tempLeveredResult);

            if (ScanConfig.DEBUG) {
                LogUtil.logNotice("EnterpriseAvpScanTask",
                        "before filter cloud result : " + cloudInfos.toString());
                if (cloudInfos != null && cloudInfos.size() > 0) {
                    FileTools.writeToCacheFile(AppCtxHolder.getContext(),
                            "cloud_before_filter" + taskSuffix, cloudInfos.toString());
                }
            }

            // 根据过滤策略进行结果过滤
            List<AvpScanResult> filterResult = filterByLevel(cloudInfos);
            // On cancel the method returns before the local engines start and before finish is
            // sent, because cancel has already notified the listener.
            if (isCanceled) {
                return;
            }
            LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish filterResult time  : " +
                    (System.currentTimeMillis() - cloudStartTime));
            cloudStartTime = System.currentTimeMillis();
            //同步顽固病毒信息
            filterResult = syncStubbornVirusInfo(filterResult);

            LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish  sync StubbornVirusInfo time  : " +
                    (System.currentTimeMillis() - cloudStartTime));
            cloudStartTime = System.currentTimeMillis();

            // 同步样本收集信息
            if (NetworkUtil.isNetworkAvailable(context)) {
                //collect all sample wanted info
                if (isCanceled) {
                    return;
                }
                filterResult = syncSampleWantedInfo(filterResult);
                LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish sync SampleWantedInfo time  : " +
                        (System.currentTimeMillis() - cloudStartTime));
                // Checked again after the network query, which may take a while, so a cancel
                // during it still stops the progress reports.
                if (isCanceled) {
                    return;
                }
                cloudStartTime = System.currentTimeMillis();
            }

            //for_test
            if (ScanConfig.DEBUG) {
                LogUtil.logNotice("EnterpriseAvpScanTask",
                        "after filter cloud result : " + filterResult.toString());
                for (AvpScanResult info : filterResult) {
                    if (info.getLevel() != 1 && info.getLevel() != 0) {
                        FileTools.writeToCacheFile(AppCtxHolder.getContext(),
                                "scanviruslist" + taskSuffix,
                                info.toString());
                    }
                }
                if (filterResult != null && filterResult.size() > 0) {
                    FileTools.writeToCacheFile(AppCtxHolder.getContext(),
                            "cloud_after_filter" + taskSuffix, filterResult.toString());
                }
            }
            cloudStartTime = System.currentTimeMillis();
            // 云端回调进度
            callOnProgressListener(filterResult);
            LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish after call progress time  : " +
                    (System.currentTimeMillis() - cloudStartTime));
            cloudStartTime = System.currentTimeMillis();
            // Cloud results are added to finalResult only after progress is reported, so the list
            // passed to onAvpFinish holds them.
            finalResult.addAll(filterResult);
        }

        LogUtil.logNotice("EnterpriseAvpScanTask", " onCloudFinish do next engine scan if needed, mFilePaths size : "
                + filePaths.size() + " ; mMultiEngineScanMode : " + multiEngineScanMode + " ; mFinalResult size :" +
                " " + finalResult.size());
        // Unresolved files are passed on to bde and then acs. Both can start on the same shrinking
        // list. When neither local engine starts, the finish callback is sent here.
        if (filePaths.size() > 0) {
            boolean bdeStarted = false;
            try {
                LogUtil.logNotice("EnterpriseAvpScanTask",
                        "onCloudFinish, startScan usedCache : " + usedCache + " , isNetworkAvailable : " +
                                NetworkUtil.isNetworkAvailable(context) + " , isUseNetWorkScan : " + useNetworkScan +
                                " , use bde scan : " + ((multiEngineScanMode & 4) != 0));
                // bde needs the network, useNetworkScan and bit 4. acs below needs only bit 2, so
                // it may start on the same list while bde is running.
                if (NetworkUtil.isNetworkAvailable(context) && useNetworkScan
                        && (multiEngineScanMode & 4) != 0) {
                    LogUtil.logNotice("EnterpriseAvpScanTask", "onCloudFinish, startScan do bde scan ");
                    if (!bdeEngine.isInitialized()) {
                        initBdeEngine();
                    }
                    bdeEngine.startScan(taskId, filePaths, usedCache, this);
                    bdeStarted = true;
                } else {
                    LogUtil.logNotice("EnterpriseAvpScanTask", "onCloudFinish, startScan network is not ok or "
                            + "bde engine not open or isUseNetWorkScan is not true, skip bde scan");
                }

                //do acs scan when scan mode is multi-engine-local mode
                if ((multiEngineScanMode & 2) != 0) {
                    if (isCanceled) {
                        return;
                    }
                    if (!acsEngine.isInitialized()) {
                        initAcsEngine("cloud finish, init acs");
                    }
                    LogUtil.logNotice("EnterpriseAvpScanTask", "onCloudFinish, startScan do acs scan ");
                    acsEngine.startScan(taskId, filePaths, usedCache, sizeLimit, this);
                }
                // Example: with mask 1, if the cloud returned results for 2 of 3 paths, the third
                // path remains but no local engine runs, so finish is sent here with the 2 cloud
                // results.
                if ((multiEngineScanMode & 2) == 0 && !bdeStarted) {
                    callOnFinishAndEndListener(finalResult);
                }
            } catch (InterruptedException e) {
                LogUtil.logNotice("EnterpriseAvpScanTask", e.getMessage());
            }
        } else {
            // 如果没有更多文件，并且未被取消，则回调finishListener
            if (!isCanceled) {
                callOnFinishAndEndListener(finalResult);
                releaseAcsEngine();
            }
        }
        LogUtil.logNotice("EnterpriseAvpScanTask", "cloud finish end  , globalTime : " +
                (System.currentTimeMillis() - globalStartTime));
    }

    /**
     * sync stubborn virus info from acs
     * @param scanResults result
     */
    private List<AvpScanResult> syncStubbornVirusInfo(List<AvpScanResult> scanResults) {
        LogUtil.logNotice("EnterpriseAvpScanTask", "===========synchoniseStubbornVirusInfo==========");
        List<AvpScanResult> results = new ArrayList<>();
        results.addAll(scanResults);
        for (AvpScanResult result : results) {
            boolean isStubbornVirus = false;
            String operations[] = null;
            if (result.getThreatInfos() != null && result.getThreatInfos().size() > 0) {
                for (AvpThreatInfo info : result.getThreatInfos()) {
                    operations = acsEngine.getDfcOperations(info.getName());
                    if (operations != null && operations.length > 0) {
                        isStubbornVirus = true;
                        LogUtil.logNotice("EnterpriseAvpScanTask", "synchoniseStubbornVirusInfo set stubbornVirus name : "
                                + info.getName() + " ; ops : "
                                + Arrays.asList(operations));
                        break;
                    }
                }
            }
            if (isStubbornVirus) {
                result.setStubbornVirus(true);
                LogUtil.logNotice("EnterpriseAvpScanTask", "synchoniseStubbornVirusInfo set info : "
                        + result.toString());
            }
        }
        return results;
    }

    /**
     * Same mapping as convertCloudResults, except that the path is copied as is and threat fields
     * are copied without null checks. A null MD5 still becomes the text "null" through the "" +
     * prefix.
     */
    private List<AvpScanResult> convertBdeResults(List<ScanResult> bdeResults) {

        List<AvpScanResult> avpResults = new ArrayList<>();

        if (bdeResults != null) {
            //转换为通用结果
            for (int i = 0; i < bdeResults.size(); i++) {
                ScanResult bdeResult = bdeResults.get(i);
                AvpScanResult avpResult = new AvpScanResult();
                avpResult.setLevel(bdeResult.getLevel());
                avpResult.setPkgName(bdeResult.getPkgName());
                avpResult.setLabel(bdeResult.getLabel());
                avpResult.setPath(bdeResult.getPath());
                avpResult.setMagicMd5("" + bdeResult.getMd5());

                List<AvpThreatInfo> threatInfos = new ArrayList<>();
                if (bdeResult.getThreatInfos() != null) {
                    for (com.baidu.security.engine.request.ThreatInfo2 threatInfo : bdeResult.getThreatInfos()) {
                        AvpThreatInfo avpThreatInfo = new AvpThreatInfo();
                        avpThreatInfo.setName(threatInfo.getName());
                        avpThreatInfo.setRating(threatInfo.getRating());

                        //风险标签
                        avpThreatInfo.setRisks(threatInfo.getRisks());

                        //隐私标签
                        avpThreatInfo.setPrivacies(threatInfo.getPrivacies());

                        //危险标签
                        avpThreatInfo.setActions(threatInfo.getActions());

                        //病毒style
                        avpThreatInfo.setStyles(threatInfo.getStyles());

                        //行为
                        avpThreatInfo.setBehaviors(threatInfo.getBehaviors());
                        //风险描述
                        avpThreatInfo.setDescription(ThreatDescriptionBuilder.buildDescription(context,
                                avpThreatInfo));
                        threatInfos.add(avpThreatInfo);
                    }
                    avpResult.setThreatInfos(threatInfos);
                }
                avpResults.add(avpResult);
            }
        }
        return avpResults;
    }

    /**
     * Starts the elapsed timer, starts the policy refresh in the background, sends onAvpStart and
     * initializes the engines, in that order. When the cloud scan starts, the method returns and
     * the rest continues in onCloudFinish or onCloudFail.
     */
    public void startScan() throws InterruptedException {
        globalStartTime = System.currentTimeMillis();
        doAsyncNetWork();
        LogUtil.logDebug("EnterpriseAvpScanTask", "==================  startScan ========== : "
                + String.valueOf(listener));
        LogUtil.logDebug("EnterpriseAvpScanTask", "=== startScan taskId : " + taskId + " , scanFileList size : "
                + filePaths.size());

        if (null != listener) {
            listener.onAvpStart(taskId);
        }
        initMultiEngine();
        LogUtil.logNotice("EnterpriseAvpScanTask", "startScan multiEngineScanMode : " +
                multiEngineScanMode +
                " , net is ok : " + NetworkUtil.isNetworkAvailable(context) + " , isUseNetWorkScan : "
                + useNetworkScan + " , size limit : " +
                sizeLimit + " , usedCache : " + usedCache);
        if (NetworkUtil.isNetworkAvailable(context) && useNetworkScan
                && (multiEngineScanMode & 1) != 0) {
            LogUtil.logNotice("EnterpriseAvpScanTask", "startScan network is ok and cloud engine "
                    + "is open, do cloud scan, , mFilePaths size : " + filePaths.size()
                    + " ; usedCache : " + usedCache + " , globalTime : " + (System.currentTimeMillis() -
                    globalStartTime));
            // The full path list goes to the cloud together with taskScanType. The engine later
            // removes judged paths from this same list in onCloudFinish.
            cloudEngine.startScan(taskId, taskScanType, filePaths, usedCache, this);
        } else {
            LogUtil.logNotice("EnterpriseAvpScanTask", "startScan network is not ok or cloud engine "
                    + "not open or isUseNetWorkScan is not true, mFilePaths size : " + filePaths.size()
                    + " , skip cloud engine scan ");
            LogUtil.logNotice("EnterpriseAvpScanTask", "startScan usedCache : " + usedCache +
                    " , isNetworkAvailable : " + NetworkUtil.isNetworkAvailable(context) + " , use bde scan : "
                    + ((multiEngineScanMode & 4) != 0));
            boolean bdeStarted = false;
            if (NetworkUtil.isNetworkAvailable(context) && useNetworkScan
                    && (multiEngineScanMode & 4) != 0) {
                LogUtil.logNotice("EnterpriseAvpScanTask", "startScan do bde scan ");
                if (!bdeEngine.isInitialized()) {
                    initBdeEngine();
                }
                // bde gets the full list here, because the cloud did not run.
                bdeEngine.startScan(taskId, filePaths, usedCache, this);
                bdeStarted = true;
            } else {
                LogUtil.logNotice("EnterpriseAvpScanTask", "startScan, network is not ok or bde engine "
                        + "not open or isUseNetWorkScan is not true, skip bde scan");
            }

            if ((multiEngineScanMode & 2) != 0) {
                if (isCanceled) {
                    // Unlike onCloudFinish, this exception is not caught, so a cancel before acs
                    // starts reaches the caller of startScan.
                    throw new InterruptedException("user cancel exception");
                }
                if (!acsEngine.isInitialized()) {
                    initAcsEngine("acs init");
                }
                LogUtil.logNotice("EnterpriseAvpScanTask", "startScan do acs scan ");
                acsEngine.startScan(taskId, filePaths, usedCache, sizeLimit, this);
            }
            // Example: offline with mask 1, the cloud is skipped and bde and acs are off, so
            // finish is sent at once with an empty finalResult.
            if ((multiEngineScanMode & 2) == 0 && !bdeStarted) {
                callOnFinishAndEndListener(finalResult);
            }
        }
    }

    /**
     * item scaned
     */
    @Override
    public void onItemScanned(int currentCount, int totalCount, AcsScanResult acsResult) {
        if (listener != null) {

            LogUtil.logNotice("EnterpriseAvpScanTask", "onAcsProgress before convert time  : " +
                    (System.currentTimeMillis() - globalStartTime));
            AvpScanResult avpResult = convertAcsResult(acsResult);
            LogUtil.logNotice("EnterpriseAvpScanTask", "onAcsProgress after convert time  : " +
                    (System.currentTimeMillis() - globalStartTime));
            //for_test
            if (ScanConfig.DEBUG) {
                LogUtil.logNotice("EnterpriseAvpScanTask",
                        "before filter local avpResult : " + avpResult.toString());
                FileTools.writeToCacheFile(context, "local_before_filter" +
                        taskSuffix, avpResult.toString());
            }
            //当acs和bde同时开启的时候，将bde扫描的结果替换为结果，做过滤和进度回调
            if ((multiEngineScanMode & 4) != 0) {
                if ((avpResult.getLevel() == 1 || avpResult.getLevel() == 0)) {
                    AvpScanResult bdeInfo = bdeResultMap.get(avpResult.getPath());
                    LogUtil.logNotice("EnterpriseAvpScanTask", " ON_PROGRESS before bde process, avpResult"
                            + " path : " + avpResult.getPath() + " ; level : " + avpResult.getLevel() +
                            " ; toString : " + avpResult.toString());
                    if (bdeInfo != null) {
                        LogUtil.logNotice("EnterpriseAvpScanTask", " ON_PROGRESS bdeInfo path : " + bdeInfo
                                .getPath() +
                                " ; level : " + bdeInfo.getLevel() + " ; toString : " + bdeInfo.toString());
                        //for_test
                        if (ScanConfig.DEBUG) {
                            FileTools.writeToCacheFile(context, "bde_scan_result" +
                                    taskSuffix, bdeInfo.toString());
                        }
                        //判定为0然后进去处理结果，但是处理后最终结果为0/1的情况，不需要再替换
                        if (bdeInfo.getLevel() != 1 && bdeInfo.getLevel() != 0) {
                            //for_test
                            if (ScanConfig.DEBUG) {
                                FileTools.writeToCacheFile(context,
                                        "local_before_filter" + taskSuffix,
                                        bdeInfo.toString());
                            }
                            avpResult = bdeInfo;
                            LogUtil.logNotice("EnterpriseAvpScanTask", " ON_PROGRESS bde replace avpResult "
                                    + "path : "
                                    + avpResult.getPath() + " ; level : " + avpResult.getLevel() + " ; toString "
                                    + ": " + avpResult.toString());
                        }
                    }
                }
                LogUtil.logNotice("EnterpriseAvpScanTask", " ON_PROGRESS final avpResult path : " + avpResult
                        .getPath()
                        + " ; level : " + avpResult.getLevel());
            }
            LogUtil.logNotice("EnterpriseAvpScanTask", "onAcsProgress  before filter time  : " +
                    (System.currentTimeMillis() - globalStartTime));
            // Filtering works on this object in place and returns it, so the entry added to
            // finalResult next is the filtered one.
            avpResult = filterResult(avpResult);
            LogUtil.logNotice("EnterpriseAvpScanTask",
                    "onAcsProgress  after filter time  : " + (System.currentTimeMillis() - globalStartTime));
            // The entry is added before the stubborn-virus and sample-wanted steps. Both set flags
            // on this same object, so finalResult still ends up with those flags.
            finalResult.add(avpResult);
            List<AvpScanResult> localAvpResults = new ArrayList<>();
            localAvpResults.add(avpResult);
            LogUtil.logNotice("EnterpriseAvpScanTask", " onAcsProgress scanRegion : " +
                    scanSettings.getScanRegion());

            localAvpResults = syncStubbornVirusInfo(localAvpResults);

            //获取样本收集信息
            if (NetworkUtil.isNetworkAvailable(context)) {
                //collect all sample wanted info
                localAvpResults = syncSampleWantedInfo(localAvpResults);
            }
            LogUtil.logNotice("EnterpriseAvpScanTask", "onAcsProgress time  : " +
                    (System.currentTimeMillis() - globalStartTime));

            //for_test
            if (ScanConfig.DEBUG) {
                LogUtil.logNotice("EnterpriseAvpScanTask",
                        "after filter local avpResult : " + localAvpResults.toString());
                if (avpResult.getLevel() != 1 && avpResult.getLevel() != 0) {
                    FileTools.writeToCacheFile(context, "scanviruslist" + taskSuffix, localAvpResults.toString());
                }
                FileTools.writeToCacheFile(context, "local_after_filter" +
                        taskSuffix, localAvpResults.toString());
            }
            // Reports this one file and advances progressCount by one.
            callOnProgressListener(localAvpResults);
        }
    }

    /**
     * convert to AvpScanResult
     */
    private AvpScanResult convertAcsResult(AcsScanResult acsResult) {
        AvpScanResult avpResult = new AvpScanResult();
        avpResult.setLevel(acsResult.getLevel());
        avpResult.setPkgName(acsResult.getPkgName());
        avpResult.setLabel(acsResult.getLabel());
        avpResult.setPath(acsResult.getPath());
        avpResult.setMagicMd5(acsResult.getMagicMd5());
        avpResult.setJsonResult(acsResult.getJsonResult());

        List<AvpThreatInfo> threatInfos = new ArrayList<>();
        if (acsResult.getThreatInfos() != null) {
            for (ThreatInfo2 acsThreatInfo : acsResult.getThreatInfos()) {
                AvpThreatInfo avpThreatInfo = new AvpThreatInfo();
                avpThreatInfo.setName(acsThreatInfo.getName());
                avpThreatInfo.setRating(acsThreatInfo.getRating());

                //风险标签
                avpThreatInfo.setRisks(acsThreatInfo.getRisks());

                //隐私标签
                avpThreatInfo.setPrivacies(acsThreatInfo.getPrivacies());

                //危险标签
                avpThreatInfo.setActions(acsThreatInfo.getActions());

                //病毒style
                avpThreatInfo.setStyles(acsThreatInfo.getStyles());

                //行为
                avpThreatInfo.setBehaviors(acsThreatInfo.getBehaviors());
                //风险描述
                avpThreatInfo.setDescription(ThreatDescriptionBuilder.buildDescription(context, avpThreatInfo));
                threatInfos.add(avpThreatInfo);
            }
            avpResult.setThreatInfos(threatInfos);
        }
        return avpResult;
    }

    /**
     * Single-result version of filterByLevel. It returns the same object it was given, after
     * ResultFilter.filterByLevel and sanitize have run on it.
     */
    public AvpScanResult filterResult(AvpScanResult avpResult) {

        LogUtil.logNotice("EnterpriseAvpScanTask", "filterResult filter level  : " + scanSettings
                .getAvScanFilter());
        //根据过滤策略进行过滤
        ResultFilter.filterByLevel(avpResult, scanSettings.getAvScanFilter());
        ResultFilter.sanitize(avpResult);
        return avpResult;
    }
}
