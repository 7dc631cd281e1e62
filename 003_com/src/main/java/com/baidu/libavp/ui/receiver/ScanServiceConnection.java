/*
 * Callback given to AvpWrapper.bindService for one added package. When the service binder arrives
 * it is stored on the receiver, a scan of that package is requested with the receiver's static
 * callback, and the timeout watcher is started whether or not the remote call throws.
 */
package com.baidu.libavp.ui.receiver;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;

class ScanServiceConnection implements AvpWrapper.OnServiceConnectListener {
    final InstallBCReceiver receiver;
    final String pkgName;

    ScanServiceConnection(InstallBCReceiver receiver, String pkgName) {
        this.receiver = receiver;
        this.pkgName = pkgName;
    }

    @Override
    public void reach(IAvpProcess binder) {
        receiver.avpProcess = binder;
        try {
            BDLog.i("InstallBCReceiver", "up scan:" + pkgName);
            receiver.avpProcess.startScanApp(pkgName, InstallBCReceiver.callback, false);

            //开启超时任务
            receiver.startScanThread();
        } catch (RemoteException e) {
            e.printStackTrace();
            receiver.startScanThread();
        }
    }
}
