/*
 * Connection callback for the AVP service. On reach, it stores the process on the scan task and
 * starts a scan of the task's APK paths with the task as the callback. It then starts the task's
 * timeout watchdog so that the wait for results is bounded.
 */
package com.baidu.roo.liboptmize.antimonitor.presenter;

import android.os.RemoteException;

import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;

class ScanServiceConnectHandler implements AvpWrapper.OnServiceConnectListener {

    final AntimonitorPresenter.AvpScanTask scanTask;
    final AntimonitorPresenter presenter;

    ScanServiceConnectHandler(AntimonitorPresenter.AvpScanTask scanTask, AntimonitorPresenter presenter) {
        this.scanTask = scanTask;
        this.presenter = presenter;
    }

    @Override
    public void reach(IAvpProcess process) {
        scanTask.process = process;
        try {
            scanTask.process.scanFiles(scanTask.sourceDirs, scanTask, true);
            // The watchdog bounds the wait for a result; it is also started when scanFiles
            // throws a RemoteException.
            scanTask.startTimeoutWatch();
        } catch (RemoteException e) {
            e.printStackTrace();
            scanTask.startTimeoutWatch();
        }
    }
}
