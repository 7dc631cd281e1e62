/*
 * Polls every five seconds and keeps the system ADB setting equal to the stored "adbswitch" flag,
 * rewriting it through the owning service when the two differ. The loop ends only once the stored
 * "adbservice" flag reads false, so run() blocks until then and belongs on its own thread.
 */
package com.baidu.tvsafe;

import com.baidu.common.log.BDLog;

class AdbSwitchMonitor implements Runnable {

    final AdbSwitchService adbSwitchService;

    AdbSwitchMonitor(AdbSwitchService adbSwitchService) {
        this.adbSwitchService = adbSwitchService;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // An interrupt is only logged, and the checks still run, so interrupting the
                // thread does not stop the monitor.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!adbSwitchService.storage.get("adbservice", false)) {
                BDLog.i("AdbSwitchService", "isServiceEnabled false, stop Service");
                break;
            }
            boolean enabled = adbSwitchService.storage.get("adbswitch", false);
            // A missing ADB_ENABLED value counts as 0, meaning off; for example, stored true
            // against a system value of 0 leads to writeAdbSetting(true).
            boolean is_enabled = android.provider.Settings.Global
                    .getInt(adbSwitchService.context.getContentResolver(),
                            android.provider.Settings.Global.ADB_ENABLED, 0) != 0;
            if (is_enabled != enabled) {
                BDLog.i("AdbSwitchService", "adb setting is different, change it ");
                adbSwitchService.writeAdbSetting(enabled);
            }
        }
    }
}
