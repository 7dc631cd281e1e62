package com.lorlebex.sdk.data;

/**
 * One app or APK file to scan, as read from the package manager or from the archive.
 */
public class PackageRecord {

    private String packageName;
    private final String apkPath;
    private String md5;
    private String appName;
    private int versionCode;
    private String versionName;
    private String certSha1;
    private boolean systemApp;

    /**
     * @param packageName the package name, or null for an APK file not yet read
     * @param apkPath     the APK file
     */
    public PackageRecord(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    /**
     * The file's MD5 when it is already known, else null.
     */
    public String getMd5() {
        return md5;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCertSha1() {
        return certSha1;
    }

    public void setCertSha1(String certSha1) {
        this.certSha1 = certSha1;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
