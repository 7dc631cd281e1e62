package stat.lib.core.api;

import app.report.LogUtil;
import app.report.queue.ReportQueue;

import stat.lib.core.config.SdkFlags;
import stat.lib.core.impl.LaunchMonitor;
import stat.lib.core.spi.ReportSink;

/**
 * The SDK's upload setup: where uploads go (reportUrl, Base64 as configured), where they wait
 * (cacheDir, queue) and the launch guard (monitor).
 */
public class ApiConfig implements ReportSink {

    /** The collector's URL as given to Sdk.setUploadConfig (Base64); empty for the default. */
    public String reportUrl;
    /** The cache directory; empty for the app's cache directory. */
    public String cacheDir;
    /** Takes the reports; set by Sdk.init. */
    public ReportQueue queue;
    /** The launch guard; set by Sdk.init. */
    public LaunchMonitor monitor;

    /**
     * True while the launch guard stops reporting (a stop from an earlier day is lifted here).
     */
    public boolean isDisabled() {
        if (SdkFlags.forbidden && (monitor == null || monitor.isForbiddenToday())) {
            LogUtil.log(5, "forbidReport");
            return true;
        }
        return false;
    }
}
