/*
 * Drives background housekeeping: startScan stores the context and preferences, registers for wifi
 * and DNS change events, and starts schedulers for network detection, cleanup checks and OTA
 * service starts. Wifi changes, DNS changes and the hourly wifi task all start
 * NetEnvDetectService. The runnables read contextRef and preferences from this object, so
 * startScan must run before any of them fire. The cleanup path starts AutoCleanService only when
 * auto_clean is on, 72 hours have passed since the last clean prompt, and memory or disk is low.
 */
package com.baidu.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.clean.autoclean.AutoCleanService;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.network.NetStatus;
import com.baidu.common.sys.SysUtil;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.otasdk.ota.OtaManagerService;
import com.baidu.utils.DnsUtil;
import com.baidu.utils.ShiledWrapperNetUtil;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TvShiledWrapper implements ShiledWrapperNetUtil.WifiDidChangeCallback, DnsUtil.DnsDidChangeCallback {

    static String logTag = "ShiledWrapper";
    SharedPreferences preferences;
    /**
     * Held weakly so the wrapper does not keep the context alive; every use goes through get().
     */
    WeakReference<Context> contextRef;

    private ScheduledExecutorService wifiDetectScheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledExecutorService trashDetectScheduler = Executors.newSingleThreadScheduledExecutor();

    private ScheduledExecutorService otaScheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledExecutorService cleanScheduler = Executors.newSingleThreadScheduledExecutor();

    private DnsUtil dnsUtil = new DnsUtil();

    public TvShiledWrapper() {

    }


    final void runAutoCleanCheck() {
        boolean mem = isMemoryLow();
        boolean disk = isDiskLow();
        // auto_clean defaults to true when never stored, so cleaning stays on unless turned off.
        boolean autoClean = SPUtil.get(contextRef.get(), "auto_clean", true);
        if (!autoClean) {
            return;
        }
        boolean shouldClean = shouldCleanNow();
        BDLog.i(logTag, "isNeedToShowToast " + shouldClean + " mem " + mem + " disk " + disk);
        if (shouldClean && (mem || disk)) {
            try {
                Intent i = new Intent(contextRef.get(), AutoCleanService.class);
                // The mem extra tells AutoCleanService whether low memory, not only low disk,
                // triggered the start.
                i.putExtra("mem", mem);
                contextRef.get().startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean shouldCleanNow() {
        long lastTime = SPUtil.get(contextRef.get(), "lastCleanToastShowTime", 0L);
        // 3*24*60*1000*60L is 259,200,000 ms, 72 hours; a stored 0, meaning never shown, also
        // allows a clean.
        if (lastTime == 0 || (System.currentTimeMillis() - lastTime) >= 3*24 * 60 * 1000 *60L) {
            BDLog.i(logTag, "out 72 hour clean");
            return true;
        }
        BDLog.i(logTag, "in 72 hour, not to clean");
        return false;
    }

    private boolean isDiskLow() {
        long disk = SysUtil.getRomAvailableSize();
        BDLog.i(logTag, "current avail disk is :" + disk);
        // The threshold is 500*1024*1024 = 524,288,000, in the units getRomAvailableSize returns.
        return disk < 500*1024*1024L;
    }

    private boolean isMemoryLow() {
        double avail = SysUtil.getMemoryAvailableSize(contextRef.get());
        double total = SysUtil.getMemoryTotalSize(contextRef.get());
        double availPercent = avail/total;
        BDLog.i(logTag, "Memory avail percent: " + availPercent);
        // Low means under 20% free; e.g. 300 of 2000 gives 0.15, which counts as low.
        return availPercent < 0.2d;
    }

    //每10分钟扫描一次内存空间
    private void scheduleTrashDetect() {
        // The first run is immediate, so contextRef must already be set; startScan assigns it
        // before calling this.
        trashDetectScheduler.scheduleAtFixedRate(new TrashDetectRunnable(this), 0, 10, TimeUnit.MINUTES);
    }

    //每一个小时检测一次wifi信息
    private void scheduleWifiDetect() {
        // First run 3 minutes after start, then every 60 minutes.
        wifiDetectScheduler.scheduleAtFixedRate(new WifiDetectRunnable(this), 3, 60, TimeUnit.MINUTES);
    }

    //每60到75分钟定时启动一次升级服务
    private void scheduleOtaService() {
        long lastOtaServiceStartTime = preferences.getLong("laststartotaservicetime", 0);
        // nextInt(16) gives 0 to 15, so the period is 60 to 75 minutes, fixed for this scheduler's
        // lifetime.
        int targetMinute = new Random().nextInt(16) + 60;
        int scheduleTime = 0;
        if (lastOtaServiceStartTime != 0) {
            // Whole minutes since the last start: with targetMinute 60 and 30 minutes elapsed
            // (1,800,000 ms), the first run comes 30 minutes later.
            int computedMinute = (int) ((System.currentTimeMillis() - lastOtaServiceStartTime) / (60 * 1000L));
            scheduleTime = targetMinute - computedMinute;
            // If the last start is older than targetMinute the delay comes out negative and is
            // clamped to 0, so the first run is immediate; with no stored time the delay is also
            // 0.
            if (scheduleTime <= 0) {
                scheduleTime = 0;
            }
        }
        BDLog.i(logTag, "start ota time " + scheduleTime);
        otaScheduler.scheduleAtFixedRate(new OtaStartRunnable(this), scheduleTime, targetMinute, TimeUnit.MINUTES);
    }

    final void startOtaService() {
        Intent i = new Intent(contextRef.get(), OtaManagerService.class);
        try {
            contextRef.get().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan(Context context) {
        BDLog.i(logTag, "startScan");
        // These fields are set before the schedulers start because every scheduled task reads
        // them.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        contextRef = new WeakReference<>(context);
        NetStatus.INSTANCE.init(context);
        ShiledWrapperNetUtil.INSTANCE.onCreate(context);
        ShiledWrapperNetUtil.INSTANCE.setWifiDidChangeCallback(this);
        dnsUtil.init(context);
        dnsUtil.setDnsDidChangeCallback(this);
        scheduleWifiDetect();
        scheduleTrashDetect();
        scheduleOtaService();
    }

    @Override
    public void onWifiChange() {
        BDLog.i(logTag, "onWifiChange");
        NetEnvDetectService.startService(contextRef.get());
    }

    @Override
    public void dnsDidChange() {
        BDLog.i(logTag, "dnsDidChange");
        NetEnvDetectService.startService(contextRef.get());
    }
}
