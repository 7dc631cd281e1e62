/*
 * Stand-in for the Xray APM agent's facade com.baidu.xray.agent.XraySDK (the maker's SDK, not
 * served). The agent collected crashes, logcat and screenshots and uploaded them to its server;
 * this stand-in keeps the settings it is given and does nothing else.
 */
package com.baidu.xray.agent;

import android.content.Context;

/** The agent's entry point: a builder for start and static settings; no-ops. */
public final class XraySDK {

    private static volatile boolean started;

    private XraySDK() {
    }

    /** Begins the start of the agent with the application's token. */
    public static XraySDK withApplicationToken(String applicationToken) {
        return new XraySDK();
    }

    /** Starts the agent for the application; here it only records that it was started. */
    public void start(Context context) {
        started = true;
    }

    /** Whether start has been called in this process. */
    public static boolean isStarted() {
        return started;
    }

    /** Turns the agent's own logging on or off. */
    public static void setEnableLog(boolean enable) {
    }

    /** How many user actions the agent keeps for a crash report. */
    public static void setBehaviorRecordLimit(int limit) {
    }

    /** Whether a crash report carries a screenshot. */
    public static void setCollectScreenshot(boolean collect) {
    }

    /** Whether crash reports are uploaded on Wi-Fi only. */
    public static void setUploadCrashOnlyWifi(boolean onlyWifi) {
    }

    /** The distribution channel sent with the reports. */
    public static void setChannel(String channel) {
    }

    /** How many logcat lines a crash report carries. */
    public static void setLogcatLineCount(int count) {
    }

    /** Installs the native crash handler (a native library on the device); nothing here. */
    public static void openNativeCrashHandler() {
    }

    /** Marks the application's life start for the agent's statistics. */
    public static void appLife() {
    }
}
