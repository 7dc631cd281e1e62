package com.baidu.tvsafe;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.log.BDLog;

/**
 * Keeps the system ADB setting at the chosen value while "adbservice" is on, checking every five
 * seconds (AdbSwitchMonitor).
 */
public class AdbSwitchService extends Service {

    InterProcessStorage storage;
    Context context;
    private Thread monitor;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        storage = InterProcessStorage.newInstance(context, AdbSwitch.STORAGE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            if (monitor == null || !monitor.isAlive()) {
                BDLog.i("AdbSwitchService", "start monitor");
                monitor = new Thread(new AdbSwitchMonitor(this), "AdbSwitchMonitor");
                monitor.start();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void writeAdbSetting(boolean enabled) {
        AdbSwitch.writeAdbSetting(context, enabled);
    }
}
