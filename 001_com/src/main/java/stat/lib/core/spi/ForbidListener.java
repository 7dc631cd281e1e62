package stat.lib.core.spi;

/**
 * Learns that the launch guard stopped reporting.
 */
public interface ForbidListener {

    /**
     * Called when too many rapid launches stopped reporting for the day.
     */
    void onForbidden();
}
