package com.baidu.libsep;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.common.log.BDLog;

/**
 * The keep-alive service of the ":remote" process. It stays bound to the DLNA service, and binds
 * again whenever that service disconnects or its process dies; SafeEnvPerceptionReceiver restarts
 * it when it is not alive.
 */
public class SafeEnvPerceptionService extends Service {

    private static final String PARTNER = "com.baidu.dlna.OpenDlnaService";

    private static volatile boolean alive;

    final IBinder.DeathRecipient deathRecipient = new SafeEnvDeathRecipient(this);
    private final SafeEnvServiceConnection connection = new SafeEnvServiceConnection(this);

    public static boolean isAlive() {
        return alive;
    }

    public static void setIsAlive(boolean isAlive) {
        alive = isAlive;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alive = true;
        rebindService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BDLog.i("SafeEnvPerception", "onStartCommand from " + (intent == null ? null : intent.getStringExtra("from")));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        alive = false;
        try {
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            BDLog.i("SafeEnvPerception", "not bound");
        }
        super.onDestroy();
    }

    /**
     * Binds to the DLNA service, which this app may not hold: then binding fails and is logged.
     */
    void rebindService() {
        Intent intent = new Intent().setClassName(getPackageName(), PARTNER);
        boolean bound;
        try {
            bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        BDLog.i("SafeEnvPerception", "bind OpenDlnaService " + bound);
    }
}
