package app.report;

/**
 * Reporter's hourly job: reports the device id (event 3300, within its daily count limit).
 */
final class HourlyTask implements Runnable {

    private final Reporter reporter;

    HourlyTask(Reporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.reportDeviceId();
    }
}
