package com.lorlebex.sdk.model;

/**
 * The verdict on one app or APK: what was scanned (package, file, hash, size, version, signer) and
 * what was found (virus name, score, descriptions and categories, each {zh, en}). A score of 1 with
 * no virus name means nothing was found; 0 means the app was not judged.
 */
public class AppScanResult {

    private String packageName;
    private String md5;
    private String apkPath;
    private long sizeInBytes;
    private int score;
    private String[] descriptions;
    private String[] categories;
    private boolean systemApp;
    private String certSha1;
    private String virusName;
    private int upFlag;
    private int dpFlag;
    private String source;
    private String versionName;
    private int versionCode;
    private int deepScanFinished;
    private String appName;
    private boolean fromStatic;
    private int status;
    private boolean whitelisted;

    public AppScanResult(String packageName, String md5) {
        this.packageName = packageName;
        this.md5 = md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public String getCertSha1() {
        return certSha1;
    }

    public void setCertSha1(String certSha1) {
        this.certSha1 = certSha1;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    /**
     * 1 when the server asks for the file to be uploaded.
     */
    public int getUpFlag() {
        return upFlag;
    }

    public void setUpFlag(int upFlag) {
        this.upFlag = upFlag;
    }

    /**
     * 1 when the server asks for a deep scan.
     */
    public int getDpFlag() {
        return dpFlag;
    }

    public void setDpFlag(int dpFlag) {
        this.dpFlag = dpFlag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getDeepScanFinished() {
        return deepScanFinished;
    }

    public void setDeepScanFinished(int deepScanFinished) {
        this.deepScanFinished = deepScanFinished;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Whether the verdict came from the offline static database.
     */
    public boolean isFromStatic() {
        return fromStatic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }
}
