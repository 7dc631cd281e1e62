package app.report.queue;

import app.sdk.ReportCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Takes reports for upload (implemented by app.upload.ReportManager).
 */
public interface ReportQueue {

    /**
     * Builds the upload of event control from content and rec and passes it to enqueue; queue true
     * sends it at once, false keeps it in the cache for a later upload.
     */
    void submit(int control, JSONObject content, Map<String, String> rec, boolean queue, ReportCallback callback);

    /**
     * Takes a built upload; delete true puts it in the send queue and starts sending, false keeps
     * it in the cache. An empty message only starts sending what waits.
     */
    void enqueue(String message, boolean delete, ReportCallback listener);
}
