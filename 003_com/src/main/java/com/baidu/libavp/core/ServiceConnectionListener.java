/*
 * Connection callback for AvpWrapper's service binding. On connect it stores the IAvpProcess proxy
 * on the wrapper, hands the proxy to every waiting listener in order, and clears the list so each
 * listener is notified once.
 */
package com.baidu.libavp.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.IAvpProcess;

class ServiceConnectionListener implements ServiceConnection {
    final AvpWrapper wrapper;

    ServiceConnectionListener(AvpWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BDLog.d(AvpWrapper.tag, "onServiceConnected ");
        wrapper.process = IAvpProcess.Stub.asInterface(service);
        for (int i = 0; i < wrapper.listeners.size(); i++) {
            AvpWrapper.OnServiceConnectListener listener = wrapper.listeners.get(i);
            listener.reach(wrapper.process);
        }
        wrapper.listeners.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Disconnect only logs; wrapper.process keeps the old proxy.
        BDLog.d(AvpWrapper.tag, "onServiceDisconnected ");
    }
}
