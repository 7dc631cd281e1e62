package stat.lib.core.base;

import android.content.Context;

import stat.lib.core.api.ApiConfig;

/**
 * The SDK's reporter (Sdk.reporter): the upload setup plus what Sdk.init learns of the device and
 * the product.
 */
public class ReportConfig extends ApiConfig {

    /**
     * The AES-128 key that seals uploads and cached records. The first commit does not hold the
     * SDK's key; this is the same placeholder as the suite's other report library
     * (com.baidu.reportlib.core.ReportManager).
     */
    public static final byte[] key = {'R', 'E', 'P', 'L', 'A',
            'C', 'E', '_', 'W', 'I', 'T', 'H', '_', 'K', 'E', 'Y'};

    /** The device id given to Sdk.init ("" when none). */
    public String deviceId;
    /** The product version given to Sdk.init. */
    public String version;
    public Context context;
    /** JSON of product, version, supply and model: the base of every upload record. */
    public String baseInfo;
}
