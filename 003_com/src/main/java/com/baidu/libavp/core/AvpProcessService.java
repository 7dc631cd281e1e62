/*
 * Bound service that runs Avp scans for clients reaching it through a binder and forwards engine
 * events back to their remote callbacks. onCreate initializes the shared Avp engine.
 * RemoteCallbackWrapper adapts a remote callback to Avp.AvpCallback and stays in callbackMap,
 * keyed by its binder, until the scan ends. Ending a scan stops the service, whose onDestroy
 * clears the map and schedules the kill task one second later.
 */
package com.baidu.libavp.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.AvpCallback;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvpProcessService extends Service {
    /**
     * Static, keyed by the remote callback's binder; each wrapper adds itself on construction and
     * removes itself in onAvpEnd.
     */
    static Map<IBinder, Avp.AvpCallback> callbackMap = new HashMap<>();
    Handler handler = new Handler();
    private Binder binder = new ProcessBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        BDLog.d("AvpWrapper", "AvpProcessService onBind  ");
        return binder;
    }

    @Override
    public void onCreate() {
        Avp.instance.init(getApplicationContext());
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callbackMap.clear();
        handler.postDelayed(new KillProcessTask(this), 1000);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        BDLog.d("AvpWrapper", "AvpProcessService onUnbind");
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    static class RemoteCallbackWrapper extends Avp.AvpCallback {
        private AvpCallback remoteCallback;
        private WeakReference<Context> contextRef;

        public RemoteCallbackWrapper(AvpCallback remoteCallback, Context context) {
            this.remoteCallback = remoteCallback;
            callbackMap.put(remoteCallback.asBinder(), this);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onAvpFinish(List<AvpScanResult> results) {
            // RemoteException is only printed in every forward, so a client that has gone away
            // doesn't throw back into the scan callbacks.
            try {
                remoteCallback.onAvpFinish(AvpPkgConvert.convertAvpScanResult(results));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAvpEnd(long totalTime) {
            // Removed before the forward, so the entry goes even if the client call fails;
            // afterwards the service stops itself if the context is still reachable.
            callbackMap.remove(remoteCallback.asBinder());
            try {
                remoteCallback.onAvpEnd(totalTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (contextRef != null && contextRef.get() != null) {
                contextRef.get().stopService(new Intent(contextRef.get(), AvpProcessService.class));
            }
        }

        @Override
        public void onAvpCancel() {
            try {
                remoteCallback.onAvpCancel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAvpProgress(int curPos, int total, AvpScanResult overView) {
            try {
                remoteCallback.onAvpProgress(curPos, total, AvpPkgConvert.convertAvpScanResult(overView));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }
}
