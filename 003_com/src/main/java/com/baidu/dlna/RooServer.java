/*
 * Holds process-wide DLNA state in a single enum instance. init stores the config once and writes
 * the friendly and module names to the "roo_dlna" preferences. start launches DlnaService, and
 * stop only logs. Both start and stop check the hadInit flag that init sets, so init must run
 * first; otherwise they just log a warning. Callbacks are kept as weak references in a
 * copy-on-write list.
 */
package com.baidu.dlna;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.common.LogUtil;
import com.baidu.network.dlna.DlnaCallback;
import com.baidu.network.dlna.DlnaConfig;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * functions
 *
 *  1. initialize the dlna caster
 *  2. start and stop
 */
public enum RooServer {

    instance;

    private static final String TAG = "RooServer";

    /**
     * Set only by init and never cleared. Both start and stopService are gated on it.
     */
    private boolean hadInit = false;

    /**
     * Weak references let a registered callback be garbage-collected without being removed. The
     * copy-on-write list lets addCallback iterate while other threads add entries.
     */
    private List<WeakReference<DlnaCallback>> callbacks = new CopyOnWriteArrayList<WeakReference<DlnaCallback>>();

    @SuppressLint("CommitPrefEdits")
    public void init(Context context, String friendlyName, String moduleName, boolean debug, String config) {
        // On a repeat call the first config is kept, but the names below are still overwritten.
        if (!hadInit){
            DlnaConfig.config = config;
        } else {
            LogUtil.w(TAG, "had inited");
        }

        SharedPreferences.Editor editor =
                context.getSharedPreferences("roo_dlna", Context.MODE_PRIVATE).edit();
        editor.putString("friendlyName", friendlyName);
        editor.putString("moduleName", moduleName);
        // commit writes synchronously, so the names are on disk before hadInit becomes true and
        // before init returns.
        editor.commit();
        hadInit = true;
    }

    public void addCallback(DlnaCallback callback) {
        LogUtil.i(TAG, "addCallback");
        // Duplicates are detected by reference identity. A reference whose target was collected
        // yields null here and never matches a live callback.
        for (WeakReference<DlnaCallback> c : callbacks){
            if (c.get() == callback){
                LogUtil.w(TAG, "the callback is exists!, do not re-add");
                return;
            }
        }
        callbacks.add(new WeakReference<DlnaCallback>(callback));
    }

    public void start(Context context){
        LogUtil.i(TAG, "start");
        if (!hadInit) {
            LogUtil.w(TAG, "had not inited, can not start");
        } else {
            startService(context);
        }
    }

    // 启动服务
    private void startService(Context context) {
        LogUtil.i(TAG, "startService");
        if (!hadInit) {
            LogUtil.w(TAG, "had not inited, can not startDiscoveryService");
        } else {
            Intent intent = new Intent(context.getApplicationContext(), DlnaService.class);
            context.getApplicationContext().startService(intent);
        }
    }

    // 停止服务：目前只记录日志
    private void stopService(Context context) {
        LogUtil.i(TAG, "stopService");
    }

    public void stop(Context context){
        LogUtil.i(TAG, "stop");
        if (!hadInit) {
            LogUtil.w(TAG, "had not inited, can not stop");
        } else {
            stopService(context);
        }
    }

}
