package com.baidu.roosdk.playprogress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.dlna.PlayerManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public enum ProgressManager {
    instance;

    private static final String SP_NAME = "PLAYPROGRESS";
    private ScheduledExecutorService service;
    private SharedPreferences sp;

    public void init(Context con) {
        sp = con.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private boolean isValidID(final String id) {
        return (!TextUtils.isEmpty(id)) && id.compareTo("0") != 0;
    }

    public long getProgess(String id) {
        return isValidID(id) ? sp.getLong(id, 0l) : 0l;
    }

    private void setProgress(final String id, final long progess) {
        LogUtil.log("progress", "setting progress:" + progess);
        sp.edit().putLong(id, progess).commit();
    }


    public void start(final String id) {
        LogUtil.log("progress", "start, ID:" + id);
        if (isValidID(id)) {
            if (service != null) {
                service.shutdown();
            }
            service = Executors.newScheduledThreadPool(1);
            service.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("progress", "try getprogress");
                    long dlnaTime = stringToLong(PlayerManager.instance.getCurrentPositionInfo().getRelTime());
                    long newPro = 0;
                    if (dlnaTime != 0) {
                        long totalTime = PlayerManager.instance.getCurrentPositionInfo().getTrackDurationSeconds();
                        // positions within 10 seconds of the end are stored as 0
                        newPro = totalTime - dlnaTime <= 10 ? 0 : dlnaTime * 1000;
                        setProgress(id, newPro);
                    }
                }
            }, 5, 5, TimeUnit.SECONDS);
        }
    }

    public void stop() {
        if (service != null) {
            service.shutdown();
            service = null;
        }
    }

    //hh:mm:ss to long
    private long stringToLong(String time) {
        try {
            String totalTime = time.split(":")[0];
            String lengthTime = time.split(":")[1];
            String shortTime = time.split(":")[2];
            int toStamp = Integer.valueOf(totalTime) * 3600 + Integer.valueOf(lengthTime) * 60 + (int) Double.parseDouble(shortTime);
            return toStamp;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
