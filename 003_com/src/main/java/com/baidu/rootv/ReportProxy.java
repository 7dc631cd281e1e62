/*
 * Forwards ReportInterface calls to StatService events on the application context, logging each
 * event first; for events with arguments it also logs every argument entry and sends them with a
 * count of 1.
 */
package com.baidu.rootv;

import com.baidu.common.Logger2;
import com.baidu.mobstat.StatService;
import com.baidu.report.ReportInterface;

import java.util.Map;

public class ReportProxy implements ReportInterface {

    @Override
    public void onEvent(String key, String label) {
        Logger2.logFormat("ReportProxy","Reporting %s:%s", key, label);
        StatService.onEvent(RooApp.getAppContext(), key, label);
    }

    @Override
    public void onEventWithArgs(String key, String label, Map<String, String> args) {
        Logger2.logFormat("ReportProxy","Reporting %s:%s", key, label);
        for (Map.Entry<String, String> entry : args.entrySet()) {
            Logger2.logFormat("ReportProxy","Reporting %s:%s", key + ":" + entry.getKey(), entry.getValue());
        }
        StatService.onEvent(RooApp.getAppContext(), key, label, 1, args);
    }
}
