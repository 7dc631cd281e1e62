package stat.lib.core.config;

/**
 * Process-wide settings of the report SDK. Sdk.init sets the upload address (baseUrl and
 * urlSuffix), the key and the debug flags; the uploader (app.upload) reads them.
 */
public final class SdkFlags {

    /** Test mode: debug logging on. */
    public static boolean testMode;
    /** Debug mode: debug logging on and uploads go to the debug collector. */
    public static boolean debugMode;
    /** Debug output of the uploader (URLs and contents). */
    public static volatile boolean debug;
    /** The lowest android.util.Log priority that LogUtil writes. */
    public static int logLevel = 3;
    /** The collector's URL without query. */
    public static volatile String baseUrl;
    /** The query after baseUrl; null makes each upload build its own from its first record. */
    public static volatile String urlSuffix;
    /** The AES key that seals uploads and cached records. */
    public static volatile byte[] key;
    /** Consecutive failed uploads after which a pass stops and keeps the rest in the cache. */
    public static int retryLimit = 3;
    /** Whether Sdk.init counts rapid launches and stops reporting after too many. */
    public static boolean launchGuardEnabled = true;
    /** True while the launch guard stops reporting. */
    public static volatile boolean forbidden;
    /** False once a product id of its own was handed to the MQTT channel. */
    public static volatile boolean useDefaultProduct = true;

    private SdkFlags() {
    }
}
