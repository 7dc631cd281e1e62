package com.baidu.rootv.deamon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service with no binding support; it can only be started, never bound.
 */
public class DaemonService extends Service{

    /**
     * Throws for every caller, so bindService clients get no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
