package app.report;

import android.os.Binder;

/**
 * The MQTT report channel that a bound client calls.
 */
public interface ReportService {

    /**
     * Publishes payload; returns 6 when published, 3 when not connected, 1 when publishing failed.
     * callback learns a late result.
     */
    int report(String payload, ResultCallback callback);

    /**
     * The binder side of the channel.
     */
    abstract class Base extends Binder implements ReportService {
    }
}
