/*
 * Stops the given AutoCleanService when run; scheduleStop posts it five seconds after the toast is
 * shown.
 */
package com.baidu.clean.autoclean;

class ServiceStopTask implements Runnable {
    final AutoCleanService service;

    ServiceStopTask(AutoCleanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
