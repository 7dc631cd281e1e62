package com.baidu.security.avp.api;

import com.baidu.security.net.ConnConfig;

/**
 * Options for {@link IAvpScanEngine#init}. Unset values keep the engine defaults.
 */
public class AvpEngineParam {

    private boolean showLowrisk = true;
    private boolean useBdeEngine = true;
    private boolean openUseExperience = false;
    private boolean scanUsedCache = true;
    private int httpConnTimeOut = ConnConfig.DEFAULT_CONNECT_TIMEOUT;
    private int httpReadTimeOut = ConnConfig.DEFAULT_READ_TIMEOUT;

    /**
     * Whether low-risk (level 2) results are reported as risks.
     */
    public boolean isShowLowrisk() {
        return showLowrisk;
    }

    public void setShowLowrisk(boolean showLowrisk) {
        this.showLowrisk = showLowrisk;
    }

    /**
     * Whether the BDE engine takes part in scans.
     */
    public boolean isUseBdeEngine() {
        return useBdeEngine;
    }

    public void setUseBdeEngine(boolean useBdeEngine) {
        this.useBdeEngine = useBdeEngine;
    }

    /**
     * Whether usage statistics are sent.
     */
    public boolean isOpenUseExperience() {
        return openUseExperience;
    }

    public void setOpenUseExperience(boolean openUseExperience) {
        this.openUseExperience = openUseExperience;
    }

    /**
     * Whether cached verdicts may be used.
     */
    public boolean isScanUsedCache() {
        return scanUsedCache;
    }

    public void setScanUsedCache(boolean scanUsedCache) {
        this.scanUsedCache = scanUsedCache;
    }

    /**
     * HTTP connect timeout in milliseconds.
     */
    public int getHttpConnTimeOut() {
        return httpConnTimeOut;
    }

    public void setHttpConnTimeOut(int httpConnTimeOut) {
        this.httpConnTimeOut = httpConnTimeOut;
    }

    /**
     * HTTP read timeout in milliseconds.
     */
    public int getHttpReadTimeOut() {
        return httpReadTimeOut;
    }

    public void setHttpReadTimeOut(int httpReadTimeOut) {
        this.httpReadTimeOut = httpReadTimeOut;
    }
}
