/*
 * Binder-side implementation of IAvpProcess. Each scan request from another process wraps the
 * remote AvpCallback in a RemoteCallbackWrapper tied to the service, copies the needReport flag
 * onto it and forwards the call to the shared Avp.instance. Cancellation goes the other way: it
 * finds the local callback recorded for the remote one and passes it to Avp.instance.cancel.
 */
package com.baidu.libavp.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.libavp.AvpCallback;
import com.baidu.libavp.IAvpProcess;

import java.util.List;

class ProcessBinder extends IAvpProcess.Stub {
    final AvpProcessService service;

    ProcessBinder(AvpProcessService service) {
        this.service = service;
    }


    @Override
    public void cancel(AvpCallback callback) throws RemoteException {
        // The remote callback is keyed by its binder, since the same remote object keeps the same
        // IBinder across calls while its interface proxies can differ; if no entry is found, null
        // is passed on to cancel.
        IBinder binder = callback.asBinder();
        Avp.AvpCallback avpCallback = AvpProcessService.callbackMap.get(binder);
        Avp.instance.cancel(avpCallback);
    }

    @Override
    public void scanFiles(List<String> files, AvpCallback callback, boolean needReport) throws RemoteException {
        // The mNeedReport value set here later decides whether the scan listener sends reports for
        // this request.
        Avp.AvpCallback callback1 = new AvpProcessService.RemoteCallbackWrapper(callback, service);
        callback1.mNeedReport = needReport;
        Avp.instance.scanFiles(files, callback1);
    }

    @Override
    public void startFastScan(boolean replugin, AvpCallback callback, boolean needReport) throws RemoteException {
        Avp.AvpCallback callback1 = new AvpProcessService.RemoteCallbackWrapper(callback, service);
        callback1.mNeedReport = needReport;
        Avp.instance.startFastScan(replugin, callback1);
    }

    @Override
    public void startFullScan(boolean replugin, AvpCallback callback, boolean needReport) throws RemoteException {
        Avp.AvpCallback callback1 = new AvpProcessService.RemoteCallbackWrapper(callback, service);
        callback1.mNeedReport = needReport;
        Avp.instance.startFullScan(replugin, callback1);
    }

    @Override
    public void startScanApkFile(String apkFile, AvpCallback callback, boolean needReport) throws RemoteException {
        Avp.AvpCallback callback1 = new AvpProcessService.RemoteCallbackWrapper(callback, service);
        callback1.mNeedReport = needReport;
        Avp.instance.startScanApkFile(apkFile, callback1);
    }

    @Override
    public void startScanApp(String packageName, AvpCallback callback, boolean needReport) throws RemoteException {
        Avp.AvpCallback callback1 = new AvpProcessService.RemoteCallbackWrapper(callback, service);
        callback1.mNeedReport = needReport;
        Avp.instance.startScanApp(packageName, callback1);
    }

    @Override
    public void startScanDir(String dir, AvpCallback callback, boolean needReport) throws RemoteException {
        Avp.AvpCallback callback1 = new AvpProcessService.RemoteCallbackWrapper(callback, service);
        callback1.mNeedReport = needReport;
        Avp.instance.startScanDir(dir, callback1);
    }
}
