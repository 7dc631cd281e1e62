/*
 * Runs OTA agents on a worker HandlerThread: agents added through registerAgent wait in a shared
 * static map until checkUpdates moves each into runningAgents, marks its task state "0" and starts
 * an asynchronous update check. Agent listeners, bound clients and the report receiver post
 * messages to the worker handler, whose callback reaches the final on* methods that start
 * downloads, record failures, set file paths, run upgrades and broadcast an UpgradeTask result
 * inside the app's own package. The service may stop once both taskStates and runningAgents are
 * empty, and while isKilled is true its destruction also ends the process.
 */
package com.baidu.otasdk.ota;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.commonlib.interfaces.IOtaAgent;
import com.baidu.common.reflect.Refleter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 管理各OtaAgent的检查、下载与升级
 */
public class OtaManagerService extends Service {
    static final String LOG_TAG = "OtaManagerService";
    /**
     * Static and guarded by its own monitor, because registerAgent may run on any thread while
     * checkUpdates iterates it.
     */
    private static HashMap<String, IOtaAgent> pendingAgents = new HashMap<String, IOtaAgent>();
    private static OtaManagerService instance = null;
    /**
     * Starts true; while true, checkUpdates keeps scheduling delayed posts, and onDestroy or the
     * receiver finding no instance call System.exit(0).
     */
    private static volatile boolean isKilled = true;
    final private HashMap<String, IOtaAgent> runningAgents = new HashMap<String, IOtaAgent>();
    /**
     * Per-key progress: "0" from the start of a check, "1" after a download failure; onAgentState
     * clears a key that is in state "1".
     */
    final private HashMap<String, String> taskStates = new HashMap<String, String>(); // 列表为空时可销毁服务
    /**
     * Download tasks by product key, stored when onDownload starts and later updated with code,
     * message and file path.
     */
    final private HashMap<String, UpgradeTask> tasks = new HashMap<String, UpgradeTask>();
    /**
     * Its binder is what onBind returns, so clients' messages arrive on the worker handler.
     */
    private Messenger messenger;
    private String pendingKey = "";
    private String defaultVersion = "0.0.0.0";
    private String currentPath = "";
    private long lastCheckTime = 0L;

    Handler handler;
    private final Handler.Callback handlerCallback = new OtaMessageHandler(this);
    private final HandlerThread workerThread = new HandlerThread(LOG_TAG + "-- HandlerThread");

    /**
     * lets classes outside this one run the private check-failure handling
     */
    static void dispatchCheckFailure(OtaManagerService service, Message msg) {
        service.onCheckFailure(msg);
    }

    public static void setIsKilled(boolean killed) {
        isKilled = killed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding queues message 7 so the work runs on the worker thread, not the caller's.
        handler.obtainMessage(7).sendToTarget();
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread.start();
        // The handler exists only after onCreate, so every message post in this class relies on
        // onCreate having run.
        handler = new Handler(workerThread.getLooper(), handlerCallback);
        messenger = new Messenger(handler);
        // Published for ReportBroadReceiver, which posts to this instance's handler and treats
        // null as no live service.
        instance = this;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "OtaManagerService is destroyed!!!!");
        super.onDestroy();
        instance = null;
        // Stops the worker looper; messages still queued there are not handled.
        workerThread.quit();
        if (OtaManagerService.isKilled) {
            Log.d(LOG_TAG, "OtaManagerService exit");
            // With isKilled set, the whole process ends with the service.
            System.exit(0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command queues message 6 for the worker thread.
        handler.obtainMessage(6).sendToTarget();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind success");
        return super.onUnbind(intent);
    }

    /**
     * 判断服务是否可以销毁
     */
    private boolean canExit() {
        long now = SystemClock.elapsedRealtime();
        // Logging of pending keys is throttled to about once a second: with lastCheckTime 0 and
        // now 1500 the gap 1500 exceeds 1000, so keys are logged and lastCheckTime becomes 1500; a
        // call at 2000 logs nothing.
        boolean needUpdate = now - lastCheckTime > 1000 ? true : false;
        if (needUpdate) {
            Log.d(LOG_TAG, "judge is to deal with");
            lastCheckTime = now;
        }
        // Exit depends only on both maps being empty, whatever the throttle decided.
        if (taskStates.isEmpty() && runningAgents.isEmpty()) {
            Log.d(LOG_TAG, "judge exited");
            return true;
        }
        if (needUpdate) {
            if (!taskStates.isEmpty()) {
                String str = "";
                Iterator<String> iter = this.taskStates.keySet().iterator();
                String key;
                while (iter.hasNext()) {
                    key = "";
                    key = (String) iter.next();
                    str += key + " ";
                }
                Log.d(LOG_TAG, "state empty: " + str);
            }
            if (!runningAgents.isEmpty()) {
                String str = "";
                Iterator<String> iter = this.runningAgents.keySet().iterator();
                String key;
                while (iter.hasNext()) {
                    key = "";
                    key = (String) iter.next();
                    str += key + " ";
                }
                Log.d(LOG_TAG, "running empty: " + str);
            }
            lastCheckTime = now;
        }
        return false;
    }

    final void onCheckUpdates(Message msg) {
        checkUpdates();
    }

    /**
     * 延时检查更新
     */
    final void scheduleNextCheck() {
        // Delay of 500 ms on the worker handler; checkUpdates calls this under isKilled, both when
        // no agent is registered and after starting new checks.
        handler.postDelayed(new UpdateRunnable(this), 500);
    }

    final void onAgentState(Message msg) {
        String key = (String) msg.obj;
        // Code 1004 ends the agent's run unconditionally; any other code ends it only when the
        // state is "1", set by onDownloadFailure.
        if (msg.arg1 == 1004) {
            taskStates.remove(key);
            runningAgents.remove(key);
            // A result is broadcast only if onDownload stored a task for this key, since
            // sendResultBroadcast ignores null.
            sendResultBroadcast(key, tasks.get(key));
            return;
        }
        if ("1".equals(taskStates.get(key))) {
            taskStates.remove(key);
            runningAgents.remove(key);
            sendResultBroadcast(key, tasks.get(key));
        }
    }

    final void onVerifyFailed(Message msg) {
        String key = (String) msg.obj;
        if (key == null) {
            return;
        }
        UpgradeTask task = tasks.get(key);
        if (task != null) {
            // Result codes used here: 0 by default, 1 for check failure, 2 for verify or download
            // failure.
            task.code = 2;
            task.msg = "verify failure";
        }
    }

    final void onUpdateFileReady(Message msg) {
        String key = (String) msg.obj;
        if (key == null) {
            return;
        }
        // Resolved through the plugin's PackageUtil; "" when that lookup fails.
        String path = getUpdateFile(key);
        UpgradeTask task = tasks.get(key);
        if (task != null) {
            task.path = path;
        }
    }

    /**
     * this method only called by updateHandler which should work on the same Thread
     */
    private void checkUpdates() {
        boolean needUpdate = false;
        // Locked because registerAgent writes this map under the same monitor.
        synchronized (pendingAgents) {
            if (pendingAgents.isEmpty()) {
                Log.d(LOG_TAG, "have not otagent instance");
                // With no agents yet and isKilled set, another delayed post is scheduled;
                // otherwise the method just returns.
                if (OtaManagerService.isKilled) {
                    scheduleNextCheck();
                }
                return;
            }
            String key;
            for (Iterator<String> it = pendingAgents.keySet().iterator(); it.hasNext(); key = "") {
                key = it.next();
                Log.d(LOG_TAG, "init key: " + key);
                // Keys already running are skipped, so a re-registered key starts no second check
                // until its run ends.
                if (runningAgents.containsKey(key)) {
                    continue;
                }
                needUpdate = true;
                IOtaAgent agent = pendingAgents.get(key);
                runningAgents.put(key, agent);
                // State "0" marks the key busy, keeping canExit false until the key is removed.
                taskStates.put(key, "0");
                // 异步方式
                agent.checkUpdate(new AgentCheckListener(this, key));
            }

        }
        if (OtaManagerService.isKilled && needUpdate) {
            scheduleNextCheck();
        }
    }

    final void onServiceStart(Message msg) {
        Log.d(LOG_TAG, "onbind or onstartcommand");
        checkUpdates();
    }

    private void onCheckFailure(Message msg) {
        Log.d(LOG_TAG, "check failure");
        String key = (String) msg.obj;
        if (key == null) {
            return;
        }
        runningAgents.remove(key);
        taskStates.remove(key);
        // No download task exists at check time, so a fresh task with code 1 carries the failure.
        sendResultBroadcast(key, new UpgradeTask(key, 1, "check failure"));
    }

    final void onDownload(Message msg) {
        // Unlike the other handlers, obj here is a whole UpgradeTask rather than a key.
        UpgradeTask task = (UpgradeTask) msg.obj;
        String key = task.productId;
        if (key == null) {
            return;
        }
        IOtaAgent agent = runningAgents.get(key);
        if (agent == null) {
            Log.d(LOG_TAG, "agent is null");
            return;
        }
        // Stored before the download starts so failure, verify and file-ready messages for this
        // key can update it.
        tasks.put(key, task);
        agent.downLoad(new AgentDownloadListener(this, key));
    }

    final void onDownloadFailure(Message msg) {
        Log.d(LOG_TAG, "download failure");
        String key = (String) msg.obj;
        if (key == null) {
            return;
        }
        Log.d(LOG_TAG, "what key: " + key);
        UpgradeTask task = tasks.get(key);
        if (task != null) {
            task.code = 2;
            task.msg = "download failure";
        }
        // State "1" lets the next onAgentState message for this key end the run and broadcast the
        // failed task.
        taskStates.put(key, "1");
    }

    /**
     * try to close service
     */
    final boolean tryStopSelf() {
        // True means only that a stop was requested; stopSelf leads to onDestroy later, not during
        // this call.
        if (canExit()) {
            Log.d(LOG_TAG, "OtaManagerService is destroyed");
            shutDown();
            return true;
        }
        return false;
    }

    /**
     * shutDown service
     */
    private void shutDown() {
        stopSelf();
    }

    /**
     * 添加agent
     */
    static void registerAgent(String key, IOtaAgent agent) {
        synchronized (pendingAgents) {
            pendingAgents.put(key, agent);
        }
    }

    /**
     * broadcast update result
     */
    private void sendResultBroadcast(String key, UpgradeTask task) {
        if (task == null) {
            return;
        }
        Intent intent = new Intent();
        // Limiting the intent to this app's package keeps the result broadcast inside the app.
        intent.setPackage(getPackageName());
        intent.setAction(Constants.DAISHU_RESULT_BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        // With a file path the bundle also carries path, sha1 and version; otherwise only product
        // id, code and message.
        if (!TextUtils.isEmpty(task.path)) {
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_PRODUCTID, task.productId);
            bundle.putInt(Constants.DAISHU_RESULT_BUNDLE_CODE, task.code);
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_MSG, task.msg);
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_PATH, task.path);
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_SHA1, task.sha1);
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_VERSION, task.version);
        } else {
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_PRODUCTID, task.productId);
            bundle.putInt(Constants.DAISHU_RESULT_BUNDLE_CODE, task.code);
            bundle.putString(Constants.DAISHU_RESULT_BUNDLE_MSG, task.msg);
        }
        intent.putExtra(Constants.DAISHU_RESULT_BUNDLE, bundle);
        try {
            sendBroadcast(intent);
        } catch (Exception e) {
            try {
                // If the plain send throws, it is retried once with the flag from getBootOnlyFlag;
                // if reading the flag or the second send fails, the stack trace is printed and the
                // result is dropped.
                intent.setFlags(getBootOnlyFlag());
                sendBroadcast(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    private static int getBootOnlyFlag() throws Exception {
        // Reads the named Intent field through Refleter; a null or non-Integer value throws, which
        // makes the caller skip the retry.
        Object object = Refleter
                .readField(Intent.class, null, "FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT");
        if (object == null) {
            throw new Exception("object == null");
        }
        if (object.getClass() != Integer.class) {
            throw new Exception("not int");
        }
        return (Integer) object;
    }

    final void onUpgrade(Message msg) {
        String key = (String) msg.obj;
        if (key == null) {
            return;
        }
        // The path is refreshed right before upgrading, so the task carries the current file even
        // without an earlier file-ready message.
        String path = getUpdateFile(key);
        UpgradeTask task = tasks.get(key);
        if (task != null) {
            task.path = path;
        }
        IOtaAgent agent = runningAgents.get(key);
        if (agent == null) {
            Log.d(LOG_TAG, "agent is null");
            return;
        }
        // Without a running agent the task keeps its new path but no upgrade starts.
        agent.upgrade(new AgentUpgradeListener(this, key));
    }

    private static String getUpdateFile(String key) {
        Object method;
        try {
            // Looks up the static getUpdateFile(String) of the plugin's PackageUtil by reflection;
            // each caught reflection failure yields "".
            method = Class.forName("com.baidu.otaplugin.utils.PackageUtil")
                    .getDeclaredMethod("getUpdateFile", String.class);
            ((Method) method).setAccessible(true);
            return (String) ((Method) method).invoke(null, new Object[] {
                key
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * receive report broadcast (cmdId, pid)
     */
    public static class ReportBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must supply a bundle holding the pid string; a missing cmd id reads as 0,
            // Bundle's default.
            Bundle reportBundle = intent.getBundleExtra("report_broadcast_bundle");
            if (reportBundle == null) {
                Log.w(LOG_TAG, "can not get the bundle");
                return;
            }
            String pid = reportBundle.getString("report_broadcast_bundle_pid");
            if (pid == null) {
                Log.w(LOG_TAG, "can not get the pid from bundle");
                return;
            }
            int cmdId = reportBundle.getInt("report_broadcast_bundle_cmdid");
            OtaManagerService service = OtaManagerService.instance;
            Log.d(LOG_TAG, "cmdId: " + cmdId + "pid: " + pid);
            if (service == null) {
                // No live service: under isKilled the receiving process exits instead of starting
                // work.
                if (OtaManagerService.isKilled) {
                    System.exit(0);
                }
                return;
            }
            // Message 8 carries the cmd id in arg1 and the pid in obj to the service's worker
            // thread.
            service.handler.obtainMessage(8, cmdId, -1, pid).sendToTarget();
        }
    }

    /**
     * Result record sent by sendResultBroadcast; a non-static inner class, so each instance
     * belongs to a service instance.
     */
    class UpgradeTask {
        String productId;
        int code;
        String msg;
        String version = "0.0.0.0";
        String sha1 = "";
        String path = "";

        UpgradeTask(String productId) {
            this(productId, 0, "");
        }

        UpgradeTask(String productId, int code, String msg) {
            super();
            this.productId = productId;
            this.code = code;
            this.msg = msg;
        }
    }
}
