/*
 * Holds the security policy values as a plain data object: each setter stores one field, and
 * toString prints all eight for logging. The class has no getters, so toString is the only way to
 * read the values back. The setter names for avscanFilter and netWorkType differ slightly in
 * spelling from the fields they assign.
 */
package com.baidu.security.cloud.request;

public class SecurityPolicyResponse {
    private int avScanMode;
    private int avscanFilter;
    private int cc;
    private int multiEngineScanMode;
    private String netWorkType;
    private String scanFilePath;
    private int scanRegion;
    private String sfb;

    public void setScanRegion(int i) {
        this.scanRegion = i;
    }

    public void setScanFilePath(String str) {
        this.scanFilePath = str;
    }

    public void setAvScanFilter(int i) {
        this.avscanFilter = i;
    }

    public void setMultiEngineScanMode(int i) {
        this.multiEngineScanMode = i;
    }

    public void setCc(int i) {
        this.cc = i;
    }

    @Override
    public String toString() {
        // multiEngineScanMode, cc and scanRegion are ints but are printed inside single quotes.
        return "SecurityPolicyResponse{sfb='" + this.sfb + '\'' + ", scanFilePath='" + this.scanFilePath + '\'' + ", avScanMode=" + this.avScanMode + ", avscanFilter=" + this.avscanFilter + ", multiEngineScanMode='" + this.multiEngineScanMode + '\'' + ", netWorkType='" + this.netWorkType + '\'' + ", cc='" + this.cc + '\'' + ", scanRegion='" + this.scanRegion + '\'' + '}';
    }

    public void setSfb(String str) {
        this.sfb = str;
    }

    public void setAvScanMode(int i) {
        this.avScanMode = i;
    }

    public void setNetWorkType(String str) {
        this.netWorkType = str;
    }
}
