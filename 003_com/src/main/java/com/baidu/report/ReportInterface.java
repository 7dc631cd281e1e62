package com.baidu.report;

import java.util.Map;

/**
 * Receives the statistics events of ReportHelp in place of StatService, for a host that forwards
 * them itself (the Cast app's ReportProxy, set through RooServer.setReportInterface).
 */
public interface ReportInterface {

    /**
     * An event with its label.
     */
    void onEvent(String key, String label);

    /**
     * An event with its label and extra key-value arguments.
     */
    void onEventWithArgs(String key, String label, Map<String, String> args);
}
