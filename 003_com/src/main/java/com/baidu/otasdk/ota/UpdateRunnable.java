package com.baidu.otasdk.ota;

/**
 * tries to stop the service, schedules the next check if it keeps running
 */
class UpdateRunnable implements Runnable {
    final OtaManagerService service;

    UpdateRunnable(final OtaManagerService s) {
        service = s;
    }

    @Override
    public void run() {
        // Checks are rescheduled only while the service refuses to stop.
        if (service.tryStopSelf() == false) {
            service.scheduleNextCheck();
        }
    }
}
