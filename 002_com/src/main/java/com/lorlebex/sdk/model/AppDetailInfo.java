package com.lorlebex.sdk.model;

/**
 * What the client knows about one app or APK before it is judged: the facts sent to the cloud
 * (hash, size, signer, version) and the deep-scan features (permissions, intents, providers,
 * networks and so on, as the caller gives them).
 */
public class AppDetailInfo {

    private final String packageName;
    private String appName;
    private String permissions;
    private String certSha1;
    private int deepScan;
    private int deepScanFinished;
    private String features;
    private String hmc;
    private String intents;
    private String md5;
    private String networks;
    private String apkPath;
    private long sizeInBytes;
    private String source;
    private String providers;
    private String vect;
    private int versionCode;
    private String versionName;
    private boolean cache;
    private boolean systemApp;
    private boolean whitelisted;

    public AppDetailInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getCertSha1() {
        return certSha1;
    }

    public void setCertSha1(String certSha1) {
        this.certSha1 = certSha1;
    }

    public int getDeepScan() {
        return deepScan;
    }

    public void setDeepScan(int deepScan) {
        this.deepScan = deepScan;
    }

    public int getDeepScanFinished() {
        return deepScanFinished;
    }

    public void setDeepScanFinished(int deepScanFinished) {
        this.deepScanFinished = deepScanFinished;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getHmc() {
        return hmc;
    }

    public void setHmc(String hmc) {
        this.hmc = hmc;
    }

    public String getIntents() {
        return intents;
    }

    public void setIntents(String intents) {
        this.intents = intents;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProviders() {
        return providers;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public String getVect() {
        return vect;
    }

    public void setVect(String vect) {
        this.vect = vect;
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

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * Whether the app is on the local whitelist.
     */
    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    /**
     * A result for this app carrying what is known of it and no verdict (score 0).
     */
    public AppScanResult toScanResult() {
        AppScanResult result = new AppScanResult(packageName, md5);
        result.setAppName(appName);
        result.setApkPath(apkPath);
        result.setSizeInBytes(sizeInBytes);
        result.setSystemApp(systemApp);
        result.setCertSha1(certSha1);
        result.setVersionName(versionName);
        result.setVersionCode(versionCode);
        result.setSource(source);
        result.setDpFlag(deepScan);
        result.setDeepScanFinished(deepScanFinished);
        return result;
    }
}
