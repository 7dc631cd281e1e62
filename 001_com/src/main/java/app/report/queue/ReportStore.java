package app.report.queue;

/**
 * Where uploads wait (implemented by app.report.ReportStorage).
 */
public interface ReportStore {

    /**
     * Keeps content in the cache file for a later upload.
     */
    void save(String content);

    /**
     * The next upload to send, or null when none waits.
     */
    String nextRecord();
}
