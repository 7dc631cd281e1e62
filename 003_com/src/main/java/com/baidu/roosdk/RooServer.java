/*
 * Sets up the SDK, starts the DLNA services and relays their IPC messages to registered callbacks.
 * init stores the appid and log flag, initializes the shared helpers and writes the friendly and
 * module names to the "roo_dlna" preferences. start and stop do nothing until init has run. start
 * launches DlnaService and OpenDlnaService, then connects ipcClient with this enum as listener,
 * which is how onMsg is reached. Callbacks are held as weak references in a copy-on-write list, so
 * each dispatch loop walks a snapshot and skips callbacks that have been collected.
 */
package com.baidu.roosdk;

import android.annotation.SuppressLint;
import com.baidu.common.AppCtxHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.common.LogUtil;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.dlna.DlnaService;
import com.baidu.roosdk.dlna.OpenDlnaService;
import com.baidu.roosdk.ipc.IpcClient;
import com.baidu.roosdk.utils.LibLoader;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that forwards IPC messages from the DLNA service to the registered
 * RooCallbacks.
 */
public enum RooServer implements IpcClient.MessageListener {

    /**
     * The one enum constant; every caller shares its callbacks, ipcClient and init state.
     */
    instance;

    private static final String TAG = "RooServer";
    /**
     * Weak references let a registered callback be garbage collected without calling a remove
     * method; cleared entries stay in the list and are skipped on every dispatch.
     */
    private List<WeakReference<RooCallback>> callbacks = new CopyOnWriteArrayList<>();
    private final IpcClient ipcClient = new IpcClient();
    private String appid;
    /**
     * Set at the end of init and never reset; start and stop check it before doing anything.
     */
    private boolean hadInit = false;

    @Override
    public void onMsg(int msg, Bundle params) {

        LogUtil.debug("RooServer", "onMsg : " + msg);

        // message codes sent by the DLNA service over IPC
        switch (msg) {
            case 1:
                // -1 is the default used when the key is missing, so a missing key code and a real
                // key code of -1 are both dropped here without reaching any callback.
                int keyCode = params.getInt("keyCode", -1);
                if (keyCode == -1) {
                    LogUtil.error("RooServer", "error , key code is -1");
                    break;
                }
                for (WeakReference<RooCallback> weakR : callbacks) {
                    RooCallback listener = weakR.get();
                    if (listener != null) {
                        listener.onKeyCode(keyCode);
                    }
                }
                break;
            case 2:
                // A missing voiceResult key is delivered as an empty string rather than skipped;
                // the audioState and message cases below work the same way.
                String voice = params.getString("voiceResult", "");
                for (WeakReference<RooCallback> weakR : callbacks) {
                    RooCallback listener = weakR.get();
                    if (listener != null) {
                        listener.onVoiceResult(voice);
                    }
                }
                break;
            case 3:
                String state = params.getString("audioState", "");
                for (WeakReference<RooCallback> weakR : callbacks) {
                    RooCallback listener = weakR.get();
                    if (listener != null) {
                        listener.onAudioState(state);
                    }
                }
                break;
            case 4:
                String message = params.getString("message", "");
                for (WeakReference<RooCallback> weakR : callbacks) {
                    RooCallback listener = weakR.get();
                    if (listener != null) {
                        listener.onMessage(message);
                    }
                }
                break;
            default:
                // Unknown codes are only logged; no callback is invoked.
                LogUtil.error("RooServer", "un defined msg! : " + msg);
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void init(Context context, String friendlyName, String modularName, boolean debug, String appid) {
        // On a repeated call the debug flag and appid from the first call are kept, but everything
        // below still runs, so a later call overwrites friendlyName and moduleName and
        // re-initializes the helpers.
        if (!hadInit) {
            LogUtil.setDebug(debug);
            LogUtil.debug("RooServer", "init");
            this.appid = appid;
        } else {
            LogUtil.warn("RooServer", "had inited");
        }
        AppCtxHolder.init(context);
        DeviceInfo.init(context);
        LibLoader.INSTANCE.init(context);
        // "roo_dlna" is the same file SharedPreferenceUtil loads; commit writes synchronously, so
        // the names are on disk before start can launch the services.
        SharedPreferences.Editor config = context.getSharedPreferences("roo_dlna", android.content.Context.MODE_PRIVATE).edit();
        config.putString("friendlyName", friendlyName);
        config.putString("moduleName", modularName);
        config.commit();
        hadInit = true;
    }

    /**
     * Duplicates are found by reference identity against live entries; a callback that is already
     * registered is not added twice.
     */
    public void addCallback(RooCallback callback) {
        LogUtil.debug("RooServer", "addCallback");
        for (WeakReference<RooCallback> weakR : callbacks) {
            if (weakR.get() == callback) {
                LogUtil.warn("RooServer", "the callback is exists!, do not re-add");
                return;
            }
        }
        callbacks.add(new WeakReference<>(callback));
    }

    public void setReportInterface(com.baidu.report.ReportInterface report) {
        ReportHelp.INSTANCE.setReportInterface(report);
    }

    public void start(Context context) {
        LogUtil.debug("RooServer", "start");
        // Calling start before init only logs a warning; no service is started.
        if (!hadInit) {
            LogUtil.warn("RooServer", "had not inited, can not start");
            return;
        }
        startService(context);
    }

    private void startService(Context context) {
        LogUtil.debug("RooServer", "startService");
        if (!hadInit) {
            LogUtil.warn("RooServer", "had not inited, can not startDiscoveryService");
            return;
        }
        // Both services are started through the application context, and the IPC connection is
        // opened only after both start requests are sent.
        Intent serviceIntent = new Intent(context.getApplicationContext(), DlnaService.class);
        context.getApplicationContext().startService(serviceIntent);

        Intent openDlnaIntent = new Intent(context.getApplicationContext(), OpenDlnaService.class);
        context.getApplicationContext().startService(openDlnaIntent);

        // Passing this as the listener routes incoming messages to onMsg.
        ipcClient.connect(context, DlnaService.class, this);
    }

    /**
     * Only the IPC connection is closed here; DlnaService and OpenDlnaService are not stopped by
     * this method.
     */
    private void stopService(Context context) {
        LogUtil.debug("RooServer", "stopService");
        ipcClient.disconnect(context);
    }

    public void stop(Context context) {
        LogUtil.debug("RooServer", "stop");
        if (!hadInit) {
            LogUtil.warn("RooServer", "had not inited, can not stop");
            return;
        }
        stopService(context);
    }

    /**
     * Returns null until init has been called.
     */
    String getAppid() {
        return appid;
    }
}
