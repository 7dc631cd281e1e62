/*
 * Contract for enabling reporting, flushing, queuing data, and querying running state and
 * endpoint.
 */
package com.baidu.reportlib.sender;

public interface ReportController {

    void setEnabled(boolean enabled);

    void setEnabledWithReason(boolean enabled, String reason);

    void flush();

    void enqueue(String data, boolean immediate);

    boolean isRunning();

    String getEndpoint();
}
