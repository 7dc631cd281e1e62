/*
 * Describes one file to download and receives DownloadHandler's callbacks as its listener.
 * needsUpdate compares the saved file's MD5 with md5, isInstalled looks packageName up among
 * installed packages, and onFinish reports the file name without its last four characters.
 */
package com.baidu.roosdk.thirdplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.baidu.report.ReportHelp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class DownloadTask implements DownloadListener {
    public String url;
    public int status;
    public String saveDir;
    public String fileName;
    /**
     * Expected hash in hex; needsUpdate compares it ignoring case.
     */
    public String md5;
    //用于分辨是否安装
    public String packageName;
    /**
     * Size of the package in MB, as the server lists it; PreCollector keeps the free space it needs.
     */
    public int size;

    public DownloadTask(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    /**
     * Hex MD5 of the file contents, or null when f is not a regular file. The result is always
     * 32 characters, padded with leading zeros.
     */
    public static String computeMd5(File f) {
        if (f.isFile()) {
            MessageDigest digest = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(f);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }
            // Signum 1 reads the digest as a non-negative number, so the hex output has no minus
            // sign.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInt);
        } else {
            return null;
        }
    }

    public boolean isInstalled(Context context) {
        // Flag 0 asks for basic package info only, and the returned list is scanned linearly.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages == null) return false;
        boolean flag = false;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo pi = packages.get(i);
            // A null packageName matches no package, so the method returns false.
            if (pi.packageName.equals(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    boolean needsUpdate() {
        // A slash is added only when missing: "/data/dl" with "a.apk" gives "/data/dl/a.apk", and
        // "/data/dl/" gives the same path.
        String path = saveDir + (!saveDir.endsWith("/") ? "/" : "") + fileName;
        File file = new File(path);
        if (file.exists()) {
            // True when the hashes differ; a missing file also counts as needing the download.
            return md5.compareToIgnoreCase(computeMd5(file)) != 0;
        }
        return true;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    /**
     * Last fraction received from onProgress, used only in the paused log line.
     */
    float progress = 0;

    @Override
    public void onFinish() {
        Log.e("DownloadTask", fileName + " finish");
        //在下载完成后，上报一次，去掉文件名最后4个字符
        ReportHelp.INSTANCE.reportDownloadBeforeSuccess(fileName.substring(0, fileName.length() - 4));
    }

    @Override
    public void onProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void onPaused() {
        Log.e("DownloadTask", fileName + " paused on " + progress);
    }

    @Override
    public void onStopped() {

    }
}
