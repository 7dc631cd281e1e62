/*
 * Process-wide scheduler that keys jobs by the Base64 form of each target path. submit builds a
 * job into pendingJobs and tries to start it, pause marks a key as stopping, and a finished job
 * leaves runningJobs and triggers scheduleNext. Every public and package entry point locks on the
 * class, and the private helpers are called only inside those locks.
 */
package com.baidu.download.task;

import android.util.Base64;

import com.baidu.download.common.Logger;
import com.baidu.download.core.DownloadTask;
import com.baidu.download.lib.IBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class TaskManager {

    /**
     * TreeMap keeps its keys sorted, so scheduleNext tries pending jobs in key order.
     */
    private static final TreeMap<String, DownloadTask> pendingJobs = new TreeMap<>();
    private static final TreeMap<String, DownloadTask> runningJobs = new TreeMap<>();
    private static final List<String> stoppingJobs = new ArrayList<>();

    private static boolean enabled = true;

    private TaskManager() {

    }

    public static String submit( IBuilder builder) {
        synchronized (TaskManager.class) {
            DownloadTask task = createJob(builder);
            if (task == null) {
                // An empty string means no job was created. Either a job with the same path is
                // already pending, or building the key or the job threw.
                return "";
            }
            startJob(task, true);//启动下载任务
            return task.getErrorMessage();
        }
    }

    static void onJobFinished( String key) {
        synchronized (TaskManager.class) {
            // remove returns true only when the key was being paused, and that case is only
            // logged.
            if (stoppingJobs.remove(key)) {
                Logger.debug("running job is stopped");//停止的runningjob
            }
            runningJobs.remove(key);
            scheduleNext();
        }
    }

    /**
     * @param key 要暂停的key
     * @return 没有此key或正在停止时返回false
     */
    public static boolean pause( String key) {
        synchronized (TaskManager.class) {
            if (stoppingJobs.contains(key)) {
                Logger.warn("job is stopping");
                return false;
            }
            DownloadTask task = findJob(key);
            if (task == null) {
                Logger.warn("no job to pause");
                return false;
            }
            stoppingJobs.add(key);
            // When isDone holds, the job is dropped from pendingJobs and its stopping mark is
            // cleared at once. Otherwise the key stays in stoppingJobs until onJobFinished removes
            // it.
            if (task.isDone()) {
                //把pending回收
                Logger.debug("pending job is rm=%b", pendingJobs.remove(key) != null);
                if (stoppingJobs.remove(key)) {
                    Logger.debug("pending job is stopped");
                }
            }
            scheduleNext();
            return true;
        }
    }

    private static DownloadTask findJob( String key) {
        DownloadTask task = runningJobs.get(key);
        if (task == null) {
            task = pendingJobs.get(key);
        }
        return task;
    }

    private static DownloadTask createJob( IBuilder builder) {
        try {
            // NO_WRAP gives a single-line key, so the same path always maps to the same key.
            String key = Base64.encodeToString(builder.getFilePath().getBytes("UTF-8"),
                        Base64.NO_WRAP);
            DownloadTask job = pendingJobs.get(key);
            if (job != null) {
                Logger.warn("a job is pending");
                return null;
            }
            DownloadTask result = new DownloadWorker(new TaskParams((builder)), key);
            pendingJobs.put(key, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param enabled 是否enabled，true||false
     */
    static void setEnabled( boolean enabled) {
        synchronized (TaskManager.class) {
            TaskManager.enabled = enabled;
            if (!TaskManager.enabled) {//设置false时，需要继续调度下载
                scheduleNext();
            }
        }
    }

    /**
     * 从pendingJobs中启动第一个可以启动的任务
     */
    private static void scheduleNext() {
        for (DownloadTask job : pendingJobs.values()) {
            // Skips jobs for which isPaused is false, and stops at the first job that startJob
            // accepts.
            if (!job.isPaused() || !startJob(job, false)) {
                continue;
            }
            break;
        }
    }

    private static boolean startJob( DownloadTask job, boolean fromPending) {
        // While another job runs and scheduling is enabled, nothing starts, and a job coming
        // straight from submit gets resume called instead. Otherwise enabled is set back to true,
        // and the job moves from pending to running under getErrorMessage and starts on a new
        // thread.
        if (!runningJobs.isEmpty() && enabled) {
            if (fromPending) {
                job.resume();
            }
            return false;
        }
        enabled = true;
        pendingJobs.remove(job.getErrorMessage());
        Logger.verbose("pending jobs=%d", pendingJobs.size());
        runningJobs.put(job.getErrorMessage(), job);
        new Thread(new DownloadStarter(job)).start();
        return true;
    }

}
