/*
 * Runnable that lets Reporter's hourly scheduler call reportPluginInstalled on its Reporter.
 */
package com.baidu.hive;

class ReportTask implements Runnable {
    final Reporter reporter;

    ReportTask(Reporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        this.reporter.reportPluginInstalled();
    }
}
