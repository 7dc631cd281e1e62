/*
 * Stand-in for com.baidu.security.acs.AcsNative, the JNI bridge to the maker's ACS scan engine
 * (libacs.so) and cloud-key library (libcec.so), which no registry serves. What this machine can
 * do is done for real: the five file keys (MD5, SHA-1, package name, package-name MD5, version
 * code) are computed from the file. What needs the native engine and its signature database is
 * a plain stand-in: the engine initialises, a local scan finds no threat, BDE feature extraction
 * yields nothing and no virus has removal operations.
 */
package com.baidu.security.acs;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Native engine calls. Callers serialise them on {@code AcsNative.class}.
 */
public class AcsNative {

    /**
     * True when the native library could not be loaded. The stand-in has nothing to load, so it
     * is always false.
     */
    public static boolean sIsInitFail = false;

    private static final String VERSION = "1.0.0 stand-in";

    /**
     * Returns the engine version text; its first word is the version number.
     */
    public String acsVersion() {
        return VERSION;
    }

    /**
     * Initialises the engine with a directory for temporary files; 0 on success.
     */
    public int acsInitialize(String tempDir) {
        return tempDir != null && new File(tempDir).isDirectory() ? 0 : -1;
    }

    /**
     * Checks the engine certificate; 0 when valid.
     */
    public int acsCertValidate() {
        return 0;
    }

    /**
     * Sets the scan mode; 0 on success.
     */
    public int acsSetMode(int mode) {
        return 0;
    }

    /**
     * Sets the result filter; 0 on success.
     */
    public int acsSetFilter(int filter) {
        return 0;
    }

    /**
     * Loads the local virus library at the given path; 0 on success. The stand-in has no
     * signature format to load, so it accepts any path.
     */
    public int acsUpdateDatabase(String libPath) {
        return 0;
    }

    /**
     * Releases the engine; 0 on success.
     */
    public int acsRelease() {
        return 0;
    }

    /**
     * Scans one file against the local library. Without the native signature database no threat
     * is found, so the result is empty.
     */
    public ThreatInfo[] acsScan(String path) {
        return new ThreatInfo[0];
    }

    /**
     * Returns the five keys of a file: 0 MD5 of the file, 1 SHA-1 of the file, 2 package name,
     * 3 MD5 of the package name, 4 version code. Null when the file is missing or empty.
     */
    public String[] cecGet5Keys(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        String[] keys = new String[5];
        keys[0] = digestFile(file, "MD5");
        keys[1] = digestFile(file, "SHA-1");
        String packageName = "";
        int versionCode = 0;
        try {
            Application app = ActivityThread.currentApplication();
            if (app != null) {
                PackageInfo info = app.getPackageManager().getPackageArchiveInfo(path, 0);
                if (info != null && info.packageName != null) {
                    packageName = info.packageName;
                    versionCode = info.versionCode;
                }
            }
        } catch (RuntimeException e) {
            // not an APK, or no package manager in this process
        }
        keys[2] = packageName;
        keys[3] = packageName.isEmpty() ? "" : digest(packageName.getBytes(), "MD5");
        keys[4] = String.valueOf(versionCode);
        return keys;
    }

    /**
     * Returns the BDE engine version code.
     */
    public int bdeVersionCode() {
        return 1;
    }

    /**
     * Extracts the BDE features of the given APKs into one block for the BDE server. Extraction is
     * native work, so the stand-in extracts nothing: every entry of isSucList becomes false and
     * the result is null.
     */
    public byte[] bdeExtract(String[] apkPathList, String[] md5List, boolean[] isSucList) {
        if (isSucList != null) {
            for (int i = 0; i < isSucList.length; i++) {
                isSucList[i] = false;
            }
        }
        return null;
    }

    /**
     * Returns the removal operations the native engine knows for a stubborn virus, or null. The
     * stand-in knows none.
     */
    public static String[] dfcGetOperations(String virusName) {
        return null;
    }

    private static String digestFile(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String digest(byte[] data, String algorithm) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
