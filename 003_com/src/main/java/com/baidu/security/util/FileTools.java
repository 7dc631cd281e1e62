/*
 * File, process and logging helpers used by the other utilities. backupFile copies a file into a
 * hidden ".back" folder under the app's external cache directory, giving it a timestamped name.
 * execCommand and getCpuInfo run a shell command and collect its standard output, and
 * writeToCacheFile appends text to a file in the internal cache. Failures are swallowed and become
 * "" or " " results. closeQuietly and logError print stack traces only when the debug flag is on.
 */
package com.baidu.security.util;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.config.SecurityFlags;

public class FileTools {

    /**
     * Computed once at class load from the application context, so AppCtxHolder must already hold
     * a context when FileTools is first used.
     */
    public final static String BACKUP_DIR = AppCtxHolder.getContext().getExternalCacheDir() + "/.back/";

    /**
     * Returns the last path segment, trimmed: "/sdcard/a/b.apk" gives "b.apk", and a path with no
     * separator returns itself.
     */
    public static final String getFileName(String filePath) {
        String[] split = filePath.split(File.separator);
        return split[split.length - 1].trim();
    }

    /**
     * 将原始文件复制到特定的目录下，返回复制后的文件路径
     */
    public static String backupFile(String srcFilePath) {
        LogUtil.logNotice("FileTools", "check permission backupFile source path : " + srcFilePath);
        LogUtil.logNotice("FileTools", "check permission Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

        String mvto = "";

        // The result is the new backup path, or "" when the copy failed.
        mvto = copyToBackup(srcFilePath);

        LogUtil.logNotice("FileTools", "check permission backupFile back path : " + mvto);
        return mvto;
    }

    public static String execCommand(String cmd) {
        // A single space, not an empty string, is returned when the command cannot be started or
        // read.
        String result = " ";
        try {
            Runtime rt = Runtime.getRuntime();
            Process p = null;
            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                p = rt.exec(cmd);
                in = p.getInputStream();
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                // Reads standard output until end of stream, while standard error is left unread.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
                out.close();
                result = new String(out.toByteArray());
            } catch (IOException e) {
                logError(e);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (p != null) {
                    try {
                        p.destroy();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Throwable t) {
            logError(t);
        }
        return result;
    }

    private static String copyToBackup(String srcFilePath) {
        File dir = new File(BACKUP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Prefixing the current milliseconds to the file name gives repeated backups of one file
        // distinct names, such as "<millis>b.apk".
        String backupPath = BACKUP_DIR + System.currentTimeMillis() + FileTools.getFileName(srcFilePath);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFilePath);
            fos = new FileOutputStream(backupPath);
            byte[] tempBytes = new byte[1024];
            int len = 0;
            while ((len = fis.read(tempBytes)) > 0) {
                fos.write(tempBytes, 0, len);
            }
            fos.flush();
        } catch (Throwable e) {
            logError(e);
            // An empty path tells callers the copy failed.
            backupPath = "";
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
        return backupPath;
    }

    public static void writeToCacheFile(Context context, String fileName, String content) {
        File cacheFile = new File(context.getCacheDir() + File.separator + fileName);
        FileWriter writer = null;
        try {
            // Opens the file in append mode, so repeated calls add to one cache file instead of
            // overwriting it.
            writer = new FileWriter(cacheFile, true);
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            logError(e);
        } finally {
            closeQuietly(writer);
        }
    }

    // ========================================================
    // Internal Utility Methods
    // ========================================================

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            logError(e);
        }
    }

    /**
     * Prints only when SecurityFlags.DEBUG is set, and ignores null.
     */
    public static void logError(Throwable t) {
        if (SecurityFlags.DEBUG && t != null) {
            t.printStackTrace();
        }
    }

    /**
     * 读取/proc/cpuinfo文件里的数据拿到cpu信息
     *
     * @return cpu信息
     */
    public static String getCpuInfo() {
        String cpuInfo = " ";

        Runtime rt = Runtime.getRuntime();
        Process p = null;
        try {
            p = rt.exec("cat /proc/cpuinfo");

            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null) {
                // Keeps only lines that contain "Processor", "Hardware" or "Revision" and takes
                // the text after the last colon. For example, "Hardware : Qcom" and "Revision :
                // 0000" build "Qcom/0000/".
                if (line.contains("Processor") || line.contains("Hardware") || line.contains("Revision")) {
                    String[] splits = line.split(":");
                    buffer.append(splits[splits.length - 1].trim() + "/");
                }
            }
            // Drops the trailing "/", and with no matching lines the result stays " ".
            if (buffer.length() > 0) {
                cpuInfo = buffer.toString().substring(0, buffer.length() - 1);
            }
        } catch (Throwable t) {
            FileTools.logError(t);
        } finally {
            FileTools.closeQuietly(null);
            if (p != null) {
                try {
                    p.destroy();
                } catch (Exception e) {

                }
            }
        }
        return cpuInfo;
    }

}
