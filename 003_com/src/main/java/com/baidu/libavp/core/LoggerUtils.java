/*
 * Static logging helpers that write every message under the single tag "avpsdk", prefixed with the
 * calling thread's name and id and a section name chosen by the caller; the Throwable variants
 * append the full stack trace as text.
 */
package com.baidu.libavp.core;

import android.util.Log;

import com.baidu.common.file.QuietlyClose;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logger Utils
 *
 */
public final class LoggerUtils {
    private LoggerUtils() {
    }

    public static final String TAG = "avpsdk";

    public static void d(String child, String msg) {
        Log.d(TAG, formatMessage(child, msg));
    }

    public static void e(String child, String msg) {
        Log.e(TAG, formatMessage(child, msg));
    }

    public static void i(String child, String msg) {
        Log.i(TAG, formatMessage(child, msg));
    }

    public static void v(String child, String msg) {
        Log.v(TAG, formatMessage(child, msg));
    }

    public static void w(String child, String msg) {
        Log.w(TAG, formatMessage(child, msg));
    }

    public static void e(String child, String msg, Throwable exception) {
        Log.e(TAG, formatMessage(child, msg + " Exception: " + stackTraceToString(exception)));
    }

    public static void w(String child, String msg, Throwable exception) {
        Log.w(TAG, formatMessage(child, msg + " Exception: " + stackTraceToString(exception)));
    }

    /**
     * Example: on thread main with id 1, child "Scan" and msg "done" give "[thread : main : 1]
     * [Scan] done".
     */
    private static String formatMessage(String child, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[thread : ")
                .append(Thread.currentThread().getName())
                .append(" : ")
                .append(Thread.currentThread().getId())
                .append("] ");
        sb.append("[").append(child).append("] ");

        sb.append(msg);
        return sb.toString();
    }

    /**
     * Prints the trace into an in-memory writer; closing the PrintWriter flushes it before the
     * text is read, and 1024 is only the initial buffer size.
     */
    private static String stackTraceToString(Throwable tr) {
        StringWriter sw = new StringWriter(1024);
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        QuietlyClose.close(pw);
        return sw.toString();
    }
}
