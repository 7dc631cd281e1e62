package app.sdk;

/**
 * Learns the result of one upload.
 */
public interface ReportCallback {

    /**
     * success is true when the collector accepted the upload.
     */
    void onResult(boolean success);
}
