package com.baidu.security.common;

import android.content.Context;

import com.baidu.common.AppCtxHolder;

/**
 * Process-wide values that identify the engine SDK and its account in server requests.
 */
public final class SdkInfoStore {

    private static final SdkInfoStore INSTANCE = new SdkInfoStore();

    private volatile String versionCode = "";
    private volatile String versionName = "";
    private volatile String cloudInfoAlgorithm = "1";
    private volatile String lc;
    private volatile String token;

    private SdkInfoStore() {
    }

    public static SdkInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * SDK version code, as text.
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Same as {@link #getVersionCode()}.
     */
    public String getSdkVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * SDK version name (description).
     */
    public String getVersionDesc() {
        return versionName;
    }

    /**
     * Same as {@link #getVersionDesc()}.
     */
    public String getSdkVd() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Cloud key algorithm: "1" Java, "2" CEC, "3" ACS.
     */
    public String getCloudInfoAlgorithm() {
        return cloudInfoAlgorithm;
    }

    public void setCloudInfoAlgorithm(String cloudInfoAlgorithm) {
        this.cloudInfoAlgorithm = cloudInfoAlgorithm;
    }

    /**
     * Account licence code given by the caller, or null.
     */
    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    /**
     * Account token given by the caller, or null.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Cache directory of the app, or "" before the context holder is set.
     */
    public String getCachePath() {
        Context context = AppCtxHolder.getContext();
        return context != null && context.getCacheDir() != null
                ? context.getCacheDir().getAbsolutePath() : "";
    }
}
