package app.report;

/**
 * Learns the late result of one MQTT report (ReportServiceStub.report).
 */
public interface ResultCallback {

    /**
     * code 2: no acknowledgement came within 20 s.
     */
    void onResult(int code);
}
