/*
 * Runs one scan of a list of file paths through the shared CloudEngine and reports the results to
 * an IAvpScanEngineListener. The constructor captures the settings and derives a scan mode from
 * the paths. startScan starts a background policy check, sends onAvpStart, and hands the paths to
 * the cloud engine with this object as the callback. onCloudFinish converts the results, filters
 * them by level, marks wanted samples, reports each item as progress, and then sends finish and
 * end. cancel and onCloudFinish share the cancelled and finished flags under a lock, so that only
 * one of the two paths sends onAvpEnd.
 */
package com.baidu.security.avp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.security.avp.api.IAvpScanEngineListener;
import com.baidu.security.avp.api.model.AvpScanResult;
import c.b.libccb.model.AvpThreatInfo;
import com.baidu.security.avp.util.ResultFilter;
import com.baidu.security.avp.util.ThreatDescriptionBuilder;
import com.baidu.security.capability.SecurityCapabilityManager;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.engine.cloud.CloudScanListener;
import com.baidu.security.engine.cloud.engine.CloudEngine;
import com.baidu.security.engine.cloud.http.CloudThreatInfo;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.net.BackgroundExecutor;
import com.baidu.security.samplewanted.client.SampleWantedClient;
import com.baidu.security.samplewanted.model.SampleWantedInfo;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Avp扫描引擎库提供标准化avp扫描服务
 */
//支持异步扫描
public class StandardAvpScanTask implements Cancelable, CloudScanListener {
    private static final String TAG = "StandardAvpScanTask";

    /**
     * The constructor replaces this list with the caller's own list reference.
     */
    private List<String> filePaths = new ArrayList<String>();

    private Context context;
    protected SecurityCapabilityManager capabilityMgr;
    protected PackageManager packageManager;
    protected PackageInfo packageInfo;
    /**
     * Progress callbacks pass fileCount - 1 as the last index. For example, 3 files give a maximum
     * of 2.
     */
    private int fileCount = 0;
    /**
     * Starts at 0 and goes up by one for each result reported as progress.
     */
    private int progressIndex;
    private List<AvpScanResult> scanResults = new ArrayList<AvpScanResult>();
    private IAvpScanEngineListener listener;
    private CloudEngine cloudCache;
    private String taskId;
    private String taskTag;
    private boolean useNetworkScan;
    private long startTime;
    /**
     * Both flags are read and written under the lock on this, in cancel and in onCloudFinish.
     */
    private boolean cancelled = false;
    private boolean finished = false;
    private boolean usedCache = true;
    private String sizeLimit;
    private int scanMode;

    public StandardAvpScanTask(String taskId, List<String> filePaths,
                               boolean useNetworkScan,
                               IAvpScanEngineListener listener) {

        LogUtil.logNotice("StandardAvpScanTask", " taskId : " + taskId);
        context = AppCtxHolder.getContext();
        capabilityMgr = SecurityCapabilityManager.getInstance(context);
        // usedCache and sizeLimit are read once here and are only used in the startScan log.
        usedCache = capabilityMgr.isCacheEnabled();
        sizeLimit = capabilityMgr.getSizeLimit();

        this.taskId = taskId;
        // This suffix keeps the debug cache file names of concurrent tasks apart.
        taskTag = "_" + taskId;
        this.useNetworkScan = useNetworkScan;
        // This call reads the parameter list, and for more than one path it queries the installed
        // packages during construction.
        this.scanMode = getScanMode(filePaths);

        this.filePaths = filePaths;
        // filePaths must not be null, because size() is called on it here.
        fileCount = filePaths.size();
        this.listener = listener;
        this.cloudCache = CloudEngine.getInstance();
        // If the host package cannot be found, packageInfo stays null and the self-filter in
        // callOnProgressListener is skipped.
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileTools.logError(e);
        }
    }

    /**
     * 扫描方式或 扫描级别 有变化才请空缓冲区
     */
    private void checkScanModeChange() {
        // The policy is only compared when the device is online. Offline, the cloud cache is
        // always kept.
        if (NetworkUtil.isNetworkAvailable(context)) {
            int oldAvScanMode = capabilityMgr.getAvScanMode();
            int oldAvScanFilter = capabilityMgr.getAvScanFilter();

            // A null result from fetchPolicy skips the comparison, so the cache is kept.
            if (capabilityMgr.fetchPolicy(false) != null) {
                int currentAvScanMode = capabilityMgr.getAvScanMode();
                int currentAvScanFilter = capabilityMgr.getAvScanFilter();
                LogUtil.logDebug(TAG, "startScan oldAvScanMode : " + oldAvScanMode + " ; currentAvScanMode : " + currentAvScanMode);
                LogUtil.logDebug(TAG, "startScan oldAvScanFilter : " + oldAvScanFilter + " ; currentAvScanFilter : " + currentAvScanFilter);

                // For example, if the mode is unchanged but the filter goes from 2 to 3, the cloud
                // cache is cleared. If both values are unchanged, the cache is kept.
                if (oldAvScanMode != currentAvScanMode || oldAvScanFilter != currentAvScanFilter) {
                    LogUtil.logDebug(TAG, "startScan scanMode or scanFilter change, delete all cloud cache ");
                    cloudCache.shutdown();
                }
            }
        }

    }

    private void callOnProgressListener(List<AvpScanResult> totalScanResults) {
        LogUtil.logNotice(TAG, " callOnProgressListener totalResult size : " + totalScanResults.size());
        // cancelled is checked before each item, so a cancel during the loop stops any further
        // progress callbacks.
        for (AvpScanResult item : totalScanResults) {
            //任务已经取消，返回
            if (cancelled) {
                return;
            }
            //过滤当前包的云查信息
            if (packageInfo != null && packageInfo.applicationInfo.sourceDir.equals(item.getPath())) {
                item.setLevel(1);
                item.setStubbornVirus(false);
                item.setSampleWanted(false);
                item.getThreatInfos().clear();
            }
            if (listener != null) {
                // Every callback passes the same total, fileCount - 1, even if the cloud returned
                // a different number of results.
                listener.onAvpProgress(progressIndex, fileCount - 1, item);
            }
            progressIndex++;
        }

    }

    private void callOnFinishAndEndListener(List<AvpScanResult> totalScanResults) {
        //任务已经取消，返回
        if (cancelled) {
            return;
        }
        LogUtil.logNotice(TAG, "callOnFinishAndEndListener mListener != null : " + (listener != null));
        if (listener != null) {
            // onAvpFinish always comes before onAvpEnd, and both are skipped if the task was
            // cancelled.
            listener.onAvpFinish(totalScanResults);
            listener.onAvpEnd();
        }
    }

    /**
     * 当前扫描列表是否有未安装的app
     */
    protected boolean isContainUninstalledAppByPaths(List<String> filePaths) {
        boolean containUninstalledApp = false;

        // A null or empty list returns false without querying the package manager.
        if (filePaths != null && filePaths.size() != 0) {
            // A path counts as uninstalled when it is not the sourceDir of any installed package.
            // Null paths are skipped.
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
            List<String> installedPackageSourcePaths = new ArrayList<String>();
            if (installedPackages != null) {
                for (PackageInfo info : installedPackages) {
                    installedPackageSourcePaths.add(info.applicationInfo.sourceDir);
                }
            }
            for (String path : filePaths) {
                if (path != null && !installedPackageSourcePaths.contains(path)) {
                    containUninstalledApp = true;
                    LogUtil.logNotice(TAG, "isContainUninstalledAppByPaths true, path : " + path);
                    // The loop stops at the first uninstalled path, since one is enough to decide.
                    break;
                }
            }
        }
        return containUninstalledApp;
    }

    /**
     * 异步结果接口<br>
     * 需要封装对应的结果, 然后结果再返回回去。
     */
    @Override
    public void onCloudFinish(List<CloudScanResult> mCloudScanResults) {
        LogUtil.logNotice(TAG, " onCloudFinish result size : " + mCloudScanResults.size());
        //将云端扫描结果转换为AvpScanResult
        List<AvpScanResult> totalResult = convertCloudResults(mCloudScanResults);
        if (ScanConfig.debug) {
            LogUtil.logNotice(TAG, "before filter cloud result : " + totalResult.size() + " ; " + totalResult.toString());
            if (totalResult != null && totalResult.size() > 0) {
                FileTools.writeToCacheFile(AppCtxHolder.getContext(), "cloud_before_filter" + taskTag, totalResult.toString());
            }
        }

        //过滤云端返回结果
        totalResult = filterResult(totalResult);

        // The sample-wanted query is a network call, and it runs on the thread that delivers this
        // cloud callback.
        if (NetworkUtil.isNetworkAvailable(context)) {
            totalResult = synchoniseSampleWantedInfo(totalResult);
        }

        // After this loop no result has level 0, so levels seen by listeners start at 1.
        for (AvpScanResult item : totalResult) {
            if (item.getLevel() == 0) {
                item.setLevel(1);
            }
        }
        //处理完毕后调用标准的回调方法
        if (ScanConfig.debug) {
            LogUtil.logNotice(TAG, "after filter cloud result : " + totalResult.toString());
            for (AvpScanResult item : totalResult) {
                if (item.getLevel() != 1 && item.getLevel() != 0) {
                    FileTools.writeToCacheFile(AppCtxHolder.getContext(), "scanviruslist" + taskTag, item.toString());
                }
            }
            if (totalResult != null && totalResult.size() > 0) {
                FileTools.writeToCacheFile(AppCtxHolder.getContext(), "cloud_after_filter" + taskTag, totalResult.toString());
            }
        }
        // All progress callbacks are sent before scanResults is set and before the finish check.
        callOnProgressListener(totalResult);
        this.scanResults = totalResult;
        boolean finish;
        // Setting finished under the same lock that cancel uses means a cancel arriving after this
        // point returns early, so the listener never gets both onAvpCancel and onAvpFinish.
        synchronized (this) {
            finish = !cancelled;
            finished = finish;
        }
        if (finish) {
            callOnFinishAndEndListener(scanResults);
        }
    }

    @Override
    public void onCloudFail() {

    }

    @Override
    public void onCloudCancel() {

    }

    @Override
    public void onCloudStart() {
        // startTime is only read by the timing log at the end of startScan.
        startTime = System.currentTimeMillis();
    }

    /**
     * 将云端返回的扫描结果集，转换成本地格式，方便过滤
     */
    protected List<AvpScanResult> convertCloudResults(List<CloudScanResult> cloudScanResults) {
        // A null input gives an empty list.
        List<AvpScanResult> avpScanResults = new ArrayList<AvpScanResult>();
        if (null != cloudScanResults) {
            for (int i = 0; i < cloudScanResults.size(); i++) {
                CloudScanResult csr = cloudScanResults.get(i);
                AvpScanResult asr = new AvpScanResult();
                asr.setLevel(csr.getLevel());
                asr.setPkgName(csr.getPkgName());
                asr.setLabel(csr.getLabel());
                // Concatenating with "" turns a null path or md5 into the text "null" instead of a
                // null reference.
                asr.setPath(csr.getPath() + "");
                asr.setMagicMd5(csr.getMagicMd5() + "");

                List<AvpThreatInfo> ati = new ArrayList<AvpThreatInfo>();
                // When the cloud result has no threat list, setThreatInfos is not called and the
                // result keeps its default.
                if (null != csr.getThreatInfos()) {
                    for (CloudThreatInfo cti : csr.getThreatInfos()) {
                        AvpThreatInfo info = new AvpThreatInfo();
                        if (cti.getName() != null)
                            info.setName(cti.getName());
                        info.setRating(cti.getRating());
                        if (cti.getRisks() != null)
                            info.setRisks(cti.getRisks());
                        if (cti.getPrivacies() != null)
                            info.setPrivacies(cti.getPrivacies());
                        if (cti.getActions() != null)
                            info.setActions(cti.getActions());
                        if (cti.getStyles() != null)
                            info.setStyles(cti.getStyles());
                        if (cti.getBehaviors() != null)
                            info.setBehaviors(cti.getBehaviors());
                        // The description is built last because the builder reads the fields that
                        // were set just above.
                        info.setDescription(ThreatDescriptionBuilder.buildDescription(context, info));
                        ati.add(info);
                    }
                    asr.setThreatInfos(ati);
                }
                avpScanResults.add(asr);
            }
        }

        return avpScanResults;
    }

    /**
     * 1. 前端直接返回，不继续向服务器返回
     * <br/>2. 告知云端直接中断扫描
     */
    @Override
    public void cancel() {
        LogUtil.logNotice(TAG, "cancel : " + cancelled);
        // Idempotent, and a no-op once finish is being sent: only the first call cancels the
        // cloud scan and sends onAvpCancel and onAvpEnd.
        synchronized (this) {
            if (cancelled || finished) {
                return;
            }
            cancelled = true;
        }
        // The cloud scan is cancelled outside the lock, identified by taskId.
        if (cloudCache != null) {
            cloudCache.cancelScan(taskId);
        }
        //当前是外部回调
        if (listener != null) {
            // The listener is called on the thread that called cancel, before this method returns.
            listener.onAvpCancel();
            listener.onAvpEnd();
        }
    }

    //注意，3和4需要另外区分，当前先忽略
    //1 : 单个文件
    //2 : 一组有安装包名的文件
    //3 : 一组有安装包名的文件，非安装程序
    //4 : 其他文件夹
    protected int getScanMode(List<String> paths) {
        // One path gives 1. Several paths with at least one that is not an installed APK give 3.
        // Anything else gives 2, including null and empty lists. For example, two paths where only
        // one is installed give 3. Mode 4 is never returned.
        if (paths != null) {
            if (paths.size() == 1) {
                return 1;
            } else if (isContainUninstalledAppByPaths(paths)) {
                return 3;
            }
        }
        return 2;
    }

    /**
     * 同步云端样本存疑信息
     *
     * @return List<AvpScanResult>
     */
    public List<AvpScanResult> synchoniseSampleWantedInfo(List<AvpScanResult> scanResults) {
        boolean isOpenSampleWanted = capabilityMgr.isSampleWantedEnabled();
        LogUtil.logNotice(TAG, "synchoniseSampleWantedInfo isOpenSampleWanted : " + isOpenSampleWanted);
        // When sample-wanted is disabled, the list is returned unchanged.
        if (isOpenSampleWanted) {
            List<SampleWantedInfo> sampleWantedInfos = new ArrayList<SampleWantedInfo>();
            for (AvpScanResult avpScanResult : scanResults) {

                // Only results that have at least one threat become query entries.
                if (null != avpScanResult.getThreatInfos() && avpScanResult.getThreatInfos().size() > 0) {
                    SampleWantedInfo sampleWantedInfo = new SampleWantedInfo();
                    sampleWantedInfo.setNames(new ArrayList<String>());
                    for (AvpThreatInfo cti : avpScanResult.getThreatInfos()) {
                        sampleWantedInfo.getNames().add(cti.getName());
                    }

                    sampleWantedInfo.setMagicMd5(avpScanResult.getMagicMd5());
                    // The size is sent as text, and File.length() returns 0 for a file that does
                    // not exist.
                    sampleWantedInfo.setFileSize(new File(avpScanResult.getPath()).length() + "");
                    sampleWantedInfos.add(sampleWantedInfo);
                    LogUtil.logNotice(TAG, "synchoniseSampleWantedInfo add verify info : " + sampleWantedInfo.toString());

                    LogUtil.logNotice(TAG, "synchoniseSampleWantedInfo add verify AvpScanResult : " + avpScanResult.toString());

                }
            }
            if (sampleWantedInfos.size() > 0) {
                List<String> verificationMd5s = new SampleWantedClient().queryWantedMd5s(sampleWantedInfos, 0);
                if (null != verificationMd5s) {
                    for (AvpScanResult avpScanResult : scanResults) {
                        // Every result whose md5 is in the returned list is marked, not only the
                        // ones that were queried.
                        if (verificationMd5s.contains(avpScanResult.getMagicMd5())) {
                            avpScanResult.setSampleWanted(true);
                            LogUtil.logNotice(TAG, "synchoniseSampleWantedInfo set SampleWanted info : " + avpScanResult.toString());
                        }
                    }
                }
            }
        }

        // The results are updated in place, and the same list is returned.
        return scanResults;
    }

    public void startScan() throws InterruptedException {
        // The policy check runs in the background at the same time as the scan, and is only
        // started when the device is online.
        startAsyncNetworkScan();
        LogUtil.logDebug(TAG, "==================  startScan ========== : " + String.valueOf(listener));

        LogUtil.logDebug(TAG, "=== startScan taskId : " + taskId);

        if (listener != null) {
            listener.onAvpStart(taskId);
        }

        LogUtil.logNotice(TAG, "startScan net is ok : " + NetworkUtil.isNetworkAvailable(context)
                + " , isUseNetWorkScan : " + useNetworkScan
                + " , mFilePaths size : " + filePaths.size()
                + " , size limit : " + sizeLimit
                + " , usedCache : " + usedCache
        );
        // start is called before startScan, and passing this routes onCloudStart and onCloudFinish
        // back to this task.
        cloudCache.start();
        //开始云端扫描
        cloudCache.startScan(taskId, this.scanMode, filePaths, useNetworkScan, this);

        LogUtil.logNotice(TAG, "startScan finish globalTime : "
                + (System.currentTimeMillis() - startTime));
    }

    private void startAsyncNetworkScan() {
        LogUtil.logDebug(TAG, " doAysncNetWork ");
        if (NetworkUtil.isNetworkAvailable(context)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    checkScanModeChange();
                }
            });
        }
    }

    /**
     * 扫描结果过滤方法
     */
    public List<AvpScanResult> filterResult(List<AvpScanResult> totalScanResults) {
        LogUtil.logNotice(TAG, "filterResult filter level  : " + capabilityMgr.getAvScanFilter());
        // Results are filtered with the current scan filter level, and the filtered list is then
        // sanitized.
        List<AvpScanResult> filterList = ResultFilter.filterByLevel(totalScanResults, capabilityMgr.getAvScanFilter());
        ResultFilter.sanitize(filterList);
        return filterList;
    }


}
