package com.baidu.security.avp;

import android.content.Context;

import com.baidu.security.avp.api.IAvpScanEngineListener;
import com.baidu.security.avp.api.model.AvpScanResult;
import com.baidu.security.engine.acs.AcsEngine;
import com.baidu.security.engine.acs.model.AcsLocalVirusLibUpdateInfo;
import com.baidu.security.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The enterprise edition engine: each scan is an {@link EnterpriseAvpScanTask} over the cloud,
 * ACS and BDE engines, and the local virus library is the ACS one.
 */
public class EnterpriseEditionAvpScanEngine extends BaseAvpEngine {

    private static final String TAG = "EnterpriseEditionAvpScanEngine";

    /**
     * Running tasks by task id, so that cancel can reach them from another thread.
     */
    private final Map<String, EnterpriseAvpScanTask> tasks = new HashMap<>();

    public EnterpriseEditionAvpScanEngine(Context context) {
        super(context);
    }

    /**
     * Runs the scan on the calling thread and returns when it has ended. A failure other than a
     * cancel, in the engines or in the listener, is uploaded, and the scan is still ended for the
     * listener: with an empty finish and an end if no finish was sent yet, with an end if only the
     * end is missing.
     */
    @Override
    public String startScan(List<String> paths, boolean enableSimilarScan, boolean quickScan,
            IAvpScanEngineListener listener) {
        String taskId = UUID.randomUUID().toString();
        LogUtil.logNotice(TAG, "startScan taskId : " + taskId + " , quickScan : " + quickScan);
        TrackingListener tracker = new TrackingListener(listener);
        EnterpriseAvpScanTask task = new EnterpriseAvpScanTask(taskId,
                paths != null ? paths : new ArrayList<String>(), enableSimilarScan, tracker);
        synchronized (tasks) {
            tasks.put(taskId, task);
        }
        try {
            task.startScan();
        } catch (InterruptedException e) {
            LogUtil.logNotice(TAG, "startScan cancelled : " + taskId);
        } catch (RuntimeException e) {
            LogUtil.logWarning(TAG, "startScan failed : " + e);
            uploadAvpThrowable(e);
            if (!tracker.finished) {
                tracker.onAvpFinish(new ArrayList<AvpScanResult>());
            }
            if (!tracker.ended) {
                tracker.onAvpEnd();
            }
        } finally {
            synchronized (tasks) {
                tasks.remove(taskId);
            }
        }
        return taskId;
    }

    @Override
    public void cancel(String taskId) {
        EnterpriseAvpScanTask task;
        synchronized (tasks) {
            task = taskId == null ? null : tasks.get(taskId);
        }
        LogUtil.logNotice(TAG, "cancel taskId : " + taskId + " , found : " + (task != null));
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public int updateLocalVirusLibrary(boolean silently) {
        return AcsEngine.getInstance().updateLocalVirusLibrary(silently);
    }

    @Override
    public AcsLocalVirusLibUpdateInfo updateLocalVirusLibraryWithStatus(boolean silently) {
        return AcsEngine.getInstance().updateLocalVirusLibraryWithStatus(silently);
    }

    @Override
    public String getLocalVirusLibraryVersion() {
        return AcsEngine.getInstance().getLocalVirusLibraryVersion();
    }

    /**
     * Passes the scan events on and records which of the closing ones were sent.
     */
    private static final class TrackingListener implements IAvpScanEngineListener {
        private final IAvpScanEngineListener listener;
        volatile boolean finished;
        volatile boolean ended;

        TrackingListener(IAvpScanEngineListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAvpStart(String taskId) {
            if (listener != null) {
                listener.onAvpStart(taskId);
            }
        }

        @Override
        public void onAvpProgress(int current, int total, AvpScanResult result) {
            if (listener != null) {
                listener.onAvpProgress(current, total, result);
            }
        }

        @Override
        public void onAvpFinish(List<AvpScanResult> results) {
            finished = true;
            if (listener != null) {
                listener.onAvpFinish(results);
            }
        }

        @Override
        public void onAvpCancel() {
            finished = true;
            if (listener != null) {
                listener.onAvpCancel();
            }
        }

        @Override
        public void onAvpEnd() {
            ended = true;
            if (listener != null) {
                listener.onAvpEnd();
            }
        }
    }
}
