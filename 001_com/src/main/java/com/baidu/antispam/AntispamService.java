/*
 * Runs a started, unbound service that, on its first successful start command, builds a FuseUtils
 * for this package and, if tryStart succeeds, uploads UID data once on a background thread before
 * stopping itself. onCreate sets up shared preferences and the reporter before any start command
 * arrives, so the upload task can use both. The started flag keeps later start commands from
 * repeating this work within the same service instance.
 */
package com.baidu.antispam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.report.ReportApiImpl;
import app.report.Reporter;
import app.tiny.util.DeviceUtils;
import app.tiny.util.log.Logger;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.thread.ThreadManager;
import com.baidu.libplfuse.FuseUtils;

public class AntispamService extends Service {

    private static final String TAG = "AntispamService";

    private FuseUtils fuseUtils = null;
    /**
     * Set only after tryStart succeeds, so a failed start is tried again on the next start
     * command.
     */
    private boolean started = false;

    private void uploadUidData() {
        ThreadManager.instance.start(() -> {
            try {
                String channel = DeviceUtils.getChannel(getApplicationContext());
                UIDUtil.INSTANCE.init(getApplicationContext(), channel);
                Reporter.getInstance().reportDaily(UIDUtil.INSTANCE.buildUploadData());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the upload threw, so the service stops after a single
                // attempt.
                stopSelf();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferenceUtil.INSTANCE.init(getApplicationContext());
        Reporter.getInstance().init(getApplicationContext(), false, new ReportApiImpl());
        Logger.info(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            // A null intent, such as one from a system restart, counts as no reset.
            final boolean reset = intent != null && intent.getBooleanExtra("reset", false);
            fuseUtils = new FuseUtils(getApplicationContext(), "com.baidu.antispam", "1.7.0.3589", 3589, reset, true);
            if (!fuseUtils.tryStart()) return super.onStartCommand(intent, flags, startId);
            uploadUidData();
            Logger.info(TAG, "start antispam");
            started = true;
        } else Logger.info(TAG, "already start");
        Logger.info(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
