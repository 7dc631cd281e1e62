/*
 * Binding callbacks for SafeEnvPerceptionService: on connect it links the service's death
 * recipient to the returned binder, and on disconnect it rebinds directly, so both signals lead to
 * rebindService.
 */
package com.baidu.libsep;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;

class SafeEnvServiceConnection implements ServiceConnection {
    final SafeEnvPerceptionService service;

    SafeEnvServiceConnection(SafeEnvPerceptionService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            BDLog.i("SafeEnvPerception", "bind OpenDlnaService onServiceConnected");
            // linkToDeath throws RemoteException if the remote process has already died; that is
            // only printed, and no rebind happens on that path.
            binder.linkToDeath(service.deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BDLog.i("SafeEnvPerception", "bind OpenDlnaService onServiceDisconnected");
        service.rebindService();
    }
}
