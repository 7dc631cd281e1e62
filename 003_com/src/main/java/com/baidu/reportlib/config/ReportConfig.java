/*
 * Holds process-wide reporting settings in static fields. The static initializer sets the
 * defaults, including maxRetries at 0. configure() later stores the app identity and secret key,
 * sets logging, and raises maxRetries to 3.
 */
package com.baidu.reportlib.config;

public final class ReportConfig {

    public static int sessionTimeoutSeconds;
    public static int uploadIntervalSeconds;
    public static int retryIntervalSeconds;
    public static int maxRetries;

    public static boolean logEnabled;
    public static boolean reportEnabled;
    public static boolean crashReportEnabled;
    public static boolean debugEnabled;
    public static boolean debugVerbose;
    public static volatile boolean ready;

    public static String appId;
    public static String appKey;
    public static byte[] secretKey;

    static {
        uploadIntervalSeconds = 60;
        retryIntervalSeconds = 30;
        sessionTimeoutSeconds = 30;
        maxRetries = 0;
        logEnabled = false;
        reportEnabled = true;
        crashReportEnabled = true;
        debugEnabled = false;
        debugVerbose = false;
    }

    public static void configure(String appId, String appKey, byte[] secretKey, boolean logEnabled) {
        ReportConfig.logEnabled = logEnabled;
        ReportConfig.maxRetries = 3;
        ReportConfig.appId = appId;
        // Stores the caller's array reference as given, so later changes to that array show
        // through here.
        ReportConfig.secretKey = secretKey;
        ReportConfig.appKey = appKey;
    }
}
