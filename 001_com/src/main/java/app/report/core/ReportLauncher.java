package app.report.core;

import app.report.LogUtil;

import stat.lib.core.spi.ReportSink;

/**
 * Opens the MQTT report channel of a product on the maker's IoT hub. The hub's address is not in
 * the first commit, so no connection is opened: the channel stays unconnected and its reports
 * answer 3.
 */
public final class ReportLauncher {

    private ReportLauncher() {
    }

    /**
     * Would connect as device deviceId of product productId and tell sink; logs that no hub is
     * known.
     */
    public static void start(String productId, String productSecret, String deviceId, String appVersion,
                             ReportSink sink) {
        LogUtil.log(5, "no IoT hub address; MQTT channel of product " + productId + " stays unconnected");
    }
}
