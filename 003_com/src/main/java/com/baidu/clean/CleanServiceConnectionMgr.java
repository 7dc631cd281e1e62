/*
 * Provides the client-side entry points for the remote clean service. Every operation first
 * obtains an ICleanManager through getCleanProxy, which fetches the binder from this app's
 * CleanBridgeProvider, and then calls the matching remote method. A null context or a missing
 * binder makes an operation log and return without doing anything. A RemoteException from the call
 * is printed and swallowed, so callers get neither a result nor an error back. The from argument
 * only tags the provider query.
 */
package com.baidu.clean;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ICleanManager;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashScanCallback;

/**
 * 连接远程服务
 *
 */
public enum CleanServiceConnectionMgr {
    /**
     * Single shared instance that holds no state, so every call fetches the binder again.
     */
    INSTANCE;

    private static final String TAG = "ShiledWrapper";

    public void cancelProcessScan(Context context, String from) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            // getCleanProxy runs a fresh provider query here rather than reusing cleanProxy from
            // the check above.
            getCleanProxy(context, from).cancelProcessScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelTrashScan(Context context, String from) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            getCleanProxy(context, from).cancelTrashScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver stub is passed across so the remote manager can call it back during the clean.
     */
    public void cleanProcess(Context context, String from, ProcessCleanCallback.Stub receiver) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            getCleanProxy(context, from).cleanProcess(receiver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cleanTrash(Context context, String from, TrashCleanCallback.Stub receiver) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            getCleanProxy(context, from).cleanTrash(receiver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than throwing when the context is null or no binder comes back.
     * asInterface returns the local object when the binder lives in this process and a proxy
     * otherwise.
     */
    public ICleanManager getCleanProxy(Context context, String from) {
        if (context == null) {
            return null;
        }

        IBinder binder = CleanBinderFetcher.fetchBinder(context, from);
        if (binder == null) {
            BDLog.e(TAG, "clean binder is null");
            return null;
        }

        return ICleanManager.Stub.asInterface(binder);
    }

    public void scanProcess(Context context, String from, ProcessScanCallback.Stub receiver) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            getCleanProxy(context, from).scanProcess(receiver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as the other operations, with one extra log line before the remote scanTrash
     * call.
     */
    public void scanTrash(Context context, String from, TrashScanCallback.Stub receiver) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            BDLog.i(TAG, "cleanProxy.scanTrash");
            getCleanProxy(context, from).scanTrash(receiver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * from tags this client's provider query, while setfrom is the value handed to the remote
     * manager's setFrom; the tasks in this package pass "optimize".
     */
    public void setFrom(Context context, String from, String setfrom) {
        ICleanManager cleanProxy = getCleanProxy(context, from);
        if (cleanProxy == null) {
            BDLog.e(TAG, "cleanProxy is null");
            return;
        }
        try {
            getCleanProxy(context, from).setFrom(setfrom);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
