/*
 * Reports a throwable to the server and keeps a local copy. uploadThrowables flattens the stack
 * traces into text and appends it to a crash log on external storage. When the network is up, it
 * posts that text as an ExcepCollectRequest to the abnormal endpoint. The log file is deleted only
 * after a non-empty response, and only when the file holds no more than this one entry. Every
 * failure inside is logged and swallowed, so callers never get an exception back.
 */
package com.baidu.security.avp.upload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.net.HttpClient;
import com.baidu.security.net.request.UrlConfig;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;
import com.baidu.security.util.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUploader {

    /**
     * Built once when the class loads, from whatever base URL UrlConfig returns at that moment.
     */
    private static String uploadUrl = UrlConfig.getBaseUrl() + "v1/security/abnormal";
    private HttpClient httpClient = new HttpClient();

    public void uploadThrowables(String avpSdkVName, String avpSdkVCode, Throwable throwable) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            // printStackTrace already writes the "Caused by" chain. The loop then writes each
            // cause's own trace again, so the text grows with the length of the chain.
            throwable.printStackTrace(pw);
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String throwbleMsg = writer.toString();
            LogUtil.logNotice(ScanConfig.TAG, "uploadAvpSdkThrowables avpSdkVName : " + avpSdkVName + " ; avpSdkVCode : " + avpSdkVCode);
            LogUtil.logNotice(ScanConfig.TAG, "uploadAvpSdkThrowables throwbleMsg : " + throwbleMsg);

            // The log is written before the network check, so the report is kept on disk even when
            // it cannot be sent.
            File logFile = dumpCrashLog(throwbleMsg);

            Context context = AppCtxHolder.getContext();
            boolean isAvailable = NetworkUtil.isNetworkAvailable(context);
            // Offline, the method returns and the crash log keeps this entry.
            if (!isAvailable) {
                return;
            }
            ExcepCollectRequest request = new ExcepCollectRequest(avpSdkVName, avpSdkVCode, throwbleMsg);

            String response = httpClient.post(uploadUrl + request.buildUrlParams(), request.getEncryptedBody());
            LogUtil.logNotice(ScanConfig.TAG, " uploadAvpSdkThrowables response :  " + response);

            String lineEnd = System.getProperty("line.separator");
            // The entry size is the message plus two line separators, matching what dumpCrashLog
            // appends. For example, a 1000-byte message with "\n" gives 1002. A file of that size
            // holds only this entry and is deleted; a larger file still has older entries and is
            // kept.
            if (!TextUtils.isEmpty(response) && logFile != null && logFile.exists()
                    && logFile.length() <= (throwbleMsg + lineEnd + lineEnd).getBytes().length) {
                logFile.delete();
            }
        } catch (Throwable e) {
            LogUtil.logNotice(ScanConfig.TAG, " uploadAvpSdkThrowables exception  :  " + e.getMessage());
            FileTools.logError(e);
        }


    }

    /**
     * dump crash log
     *
     * @param crashMsg text appended to the crash log file
     */
    private File dumpCrashLog(String crashMsg) {
        // Without mounted storage it returns null, and the caller then skips the deletion step.
        if (!StorageUtils.isExternalStorageMounted()) {
            return null;
        }
        File logDirectory = AppCtxHolder.getContext().getExternalFilesDir("logs");
        File crashDumpFile = new File(logDirectory, "avpsdk.crash.log");
        PrintWriter pw = null;
        try {

            // FileWriter is opened in append mode, so each report follows the earlier ones, ending
            // with two line separators.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(crashDumpFile, true)));
            pw.print(crashMsg);
            pw.println("");
            pw.println("");
        } catch (Exception e) {
            LogUtil.logWarning(ScanConfig.TAG, "cannot dump crash logs: " + e);
        } finally {
            FileTools.closeQuietly(pw);
        }
        // The File is returned even if writing failed. The caller checks exists() and length()
        // before deleting it.
        return crashDumpFile;
    }
}
