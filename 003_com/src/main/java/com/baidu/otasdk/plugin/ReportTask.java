/*
 * PluginTaskReporter.start hands this Runnable to a new thread, where it runs the pending task
 * report with the stored helper.
 */
package com.baidu.otasdk.plugin;

import com.baidu.commonlib.interfaces.IOtaSdkHelper;

final class ReportTask implements Runnable {
    final IOtaSdkHelper helper;

    ReportTask(IOtaSdkHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        PluginTaskReporter.reportPluginTask(this.helper);
    }
}
