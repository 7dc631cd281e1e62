package com.baidu.rootv;

import com.baidu.report.ReportHelp;

/**
 * Sends an app statistics event through ReportHelp (and so through the ReportProxy that RooApp
 * registers).
 */
public class StatsReporter {

    public void report(String event, String label) {
        ReportHelp.INSTANCE.report(event, label);
    }
}
