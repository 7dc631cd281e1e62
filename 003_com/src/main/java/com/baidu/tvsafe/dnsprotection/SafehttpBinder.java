package com.baidu.tvsafe.dnsprotection;

import android.app.Service;
import android.content.Context;

import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;

/**
 * What SafeHttp's HttpDNS asks through the bridge: whether to use HttpDNS (getState: 1 on, 2 off),
 * and how often it was used (notifyUsage).
 */
final class SafehttpBinder extends IDnsprotectionInterface.Stub {

    private static final String TAG = "SafehttpBinder";
    private static final long REPORT_INTERVAL = 24 * 60 * 60 * 1000L;
    private final Service service;

    SafehttpBinder(Service service) {
        this.service = service;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
    }

    /**
     * 1 when protection is on, 2 when off. The switch is read from the storage that
     * DnsProtectionManager.setSafehttpEnabled writes, so any process's setting counts.
     */
    @Override
    public int getState() {
        boolean enabled = InterProcessStorage.newInstance(service.getApplicationContext(), "DnsProtection")
                .get("safehttpEnabled", false);
        BDLog.i(TAG, "getState " + enabled);
        return enabled ? 1 : 2;
    }

    /**
     * Adds type HttpDNS lookups, selection of which came back empty, to the stored counts, and
     * reports the counts once a day (the first day starting at the first notice).
     */
    @Override
    public synchronized void notifyUsage(int type, int selection) {
        BDLog.i(TAG, "notifyUsage " + type + ", " + selection);
        Context context = service.getApplicationContext();
        long now = System.currentTimeMillis();
        long reportTime = SPUtil.get(context, SPUtil.KEY_SAFEHTTP_REPORT_TIME, 0L);
        int useTimes = SPUtil.get(context, SPUtil.KEY_SAFEHTTP_USE_TIMES, 0) + type;
        int errorTimes = SPUtil.get(context, SPUtil.KEY_SAFEHTTP_ERROR_TIMES, 0) + selection;
        if (reportTime == 0L) {
            reportTime = now;
            SPUtil.put(context, SPUtil.KEY_SAFEHTTP_REPORT_TIME, now);
        }
        if (now - reportTime >= REPORT_INTERVAL) {
            Reporter.getInstance().reportSafehttpUsage(useTimes);
            if (errorTimes > 0) {
                Reporter.getInstance().reportSafehttpError(errorTimes);
            }
            useTimes = 0;
            errorTimes = 0;
            SPUtil.put(context, SPUtil.KEY_SAFEHTTP_REPORT_TIME, now);
        }
        SPUtil.put(context, SPUtil.KEY_SAFEHTTP_USE_TIMES, useTimes);
        SPUtil.put(context, SPUtil.KEY_SAFEHTTP_ERROR_TIMES, errorTimes);
    }
}
