/*
 * Receives the bound scan service and stores it on the presenter. It then starts a full scan with
 * the presenter as callback and starts the presenter's timeout watch.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.presenter;

import android.os.RemoteException;

import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;

class ScanServiceConnector implements AvpWrapper.OnServiceConnectListener{

    final VirusScanPresenter presenter;

    ScanServiceConnector(VirusScanPresenter sp){
        presenter = sp;
    }

    @Override
    public void reach(IAvpProcess proxy) {
        presenter.avpProcess = proxy;
        try {
            presenter.avpProcess.startFullScan(false, presenter, true);
            // Skipped when startFullScan throws, so no watcher runs after a failed start.
            presenter.startTimeoutWatch();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
