/*
 * Process-wide singleton that listens for package removals and passes each removed package name to
 * registered CallBack objects, listed through weak references. Two registration paths share the
 * one receiver: onCreate and onDestroy use a single context held in contextRef with the registered
 * flag, while register and unregister keep a context per appId in contextMap and record their own
 * live registration in receiverContext. When a registration is dropped and an appId context
 * remains, registerWith re-registers on one of them so removals keep arriving.
 */
package com.baidu.libavp.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.core.LoggerUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UninstallReceiver extends BroadcastReceiver {
    private static UninstallReceiver instance;
    /**
     * Context of the onCreate path, held weakly; onDestroy unregisters only while it is still
     * reachable.
     */
    private WeakReference<Context> contextRef;
    /**
     * True only between onCreate and onDestroy.
     */
    private boolean registered = false;
    /**
     * A collected callback leaves an empty reference in the list, which notifyUninstall skips.
     */
    private List<WeakReference<CallBack>> callBackList = new LinkedList<>();
    /**
     * One context per appId; its first value is used when the registration must move.
     */
    private Map<Integer, Context> contextMap = new HashMap<>();
    /**
     * Strong references keyed by appId, so unregister can find the callback to remove from the
     * list.
     */
    private Map<Integer, CallBack> callBackMap = new HashMap<>();
    /**
     * Context the register path registered with, or null; unregister compares against it to know
     * whether its appId owns the live registration.
     */
    private Context receiverContext;

    private UninstallReceiver() {
    }

    /**
     * Registers without checking any flag; callers invoke it only after the earlier registrations
     * were dropped.
     */
    private void registerWith(Context context) {
        IntentFilter uninstallApp = new IntentFilter();
        uninstallApp.addAction(Intent.ACTION_PACKAGE_REMOVED);
        uninstallApp.addDataScheme("package");
        context.registerReceiver(this, uninstallApp);
        receiverContext = context;
    }

    private void notifyUninstall(String pkgName) {
        for (WeakReference<CallBack> reference : callBackList) {
            if (reference != null) {
                CallBack callBack = reference.get();
                if (callBack != null) {
                    callBack.uninstall(pkgName);
                }
            }
        }
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static UninstallReceiver getInstance() {
        if (instance == null) {
            synchronized (UninstallReceiver.class) {
                instance = new UninstallReceiver();
            }
        }
        return instance;
    }

    public void addCallBack(CallBack callBack) {
        if (callBack == null) {
            return;
        }

        // Compares with equals against live referents; a collected referent is null and never
        // matches, so a duplicate is refused only while the earlier entry is alive.
        for (WeakReference<CallBack> reference : callBackList) {
            if (reference != null) {
                if (callBack.equals(reference.get())) {
                    return;
                }
            }
        }
        callBackList.add(new WeakReference<>(callBack));
        BDLog.i("UninstallReceiver", "add weakReference");
    }

    public void onCreate(Context context) {
        if (registered) {
            BDLog.i("UninstallReceiver", "UninstallReceiver has already create.");
            return;
        }
        // Takes over from the register path: its registration is dropped first so the receiver is
        // not registered twice.
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(this);
            receiverContext = null;
        }

        IntentFilter uninstallApp = new IntentFilter();
        //设置卸载事件
        uninstallApp.addAction(Intent.ACTION_PACKAGE_REMOVED);
        //设置过滤器
        uninstallApp.addDataScheme("package");


        context.registerReceiver(this, uninstallApp);
        contextRef = new WeakReference<>(context);
        registered = true;
        BDLog.i("UninstallReceiver", "UninstallReceiver onCreate.");
    }

    public void onDestroy() {
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                BDLog.i("UninstallReceiver", "UninstallReceiver unregister.");
                context.unregisterReceiver(this);
                registered = false;
                contextRef = null;
                // Hands the registration to a remaining appId context so register-path callbacks
                // keep receiving removals.
                if (!contextMap.isEmpty()) {
                    registerWith(contextMap.values().iterator().next());
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BDLog.i("UninstallReceiver", "onReceive");
        // The removed package's name is the scheme-specific part of the package: URI the filter
        // requires.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        if (packageName != null) {
            notifyUninstall(packageName);
        }
    }

    /**
     * Each appId registers once; all appIds share one receiver registration, which is kept
     * while any appId or onCreate still needs it.
     */
    public void register(int appId, Context context, CallBack callBack) {
        // A repeat call for the same appId changes nothing, even with another context or callback.
        if (contextMap.containsKey(appId)) {
            return;
        }
        contextMap.put(appId, context);
        callBackMap.put(appId, callBack);
        addCallBack(callBack);
        // The callback is stored before this check, so later appIds simply join the existing
        // registration.
        if (registered || receiverContext != null) {
            return;
        }


        IntentFilter uninstallApp = new IntentFilter();
        //设置卸载事件
        uninstallApp.addAction(Intent.ACTION_PACKAGE_REMOVED);
        //设置过滤器
        uninstallApp.addDataScheme("package");

        context.registerReceiver(this, uninstallApp);
        receiverContext = context;
    }

    public void removeCallBack(CallBack callBack) {
        if (callBack == null) {
            return;
        }

        for (WeakReference<CallBack> reference : callBackList) {
            if (reference != null) {
                if (callBack.equals(reference.get())) {
                    // The break has to follow the remove; iterating on after changing the list can
                    // throw ConcurrentModificationException.
                    callBackList.remove(reference);
                    break;
                }
            }
        }
    }

    public void unregister(int key) {
        if (!contextMap.containsKey(key)) {
            LoggerUtils.e("UninstallReceiver", "the key doesn't exit");
            return;
        }
        // Identity comparison: only the appId whose context holds the register-path registration
        // tears it down; other contexts are just forgotten.
        if (receiverContext != null && contextMap.get(key) == receiverContext) {
            receiverContext.unregisterReceiver(this);
            receiverContext = null;
        }
        contextMap.remove(key);
        removeCallBack(callBackMap.get(key));
        callBackMap.remove(key);
        // Example: appIds 1 and 2 with 1's context registered; unregister(1) drops that
        // registration and re-registers with appId 2's context.
        if (receiverContext == null && !registered && !contextMap.isEmpty()) {
            registerWith(contextMap.values().iterator().next());
        }
    }

    /**
     * Called from onReceive with the removed package's name, on the main thread because
     * registration passes no handler.
     */
    public interface CallBack {
        void uninstall(String pkgName);
    }
}
