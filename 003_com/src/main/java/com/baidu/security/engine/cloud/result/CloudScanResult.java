/*
 * Holds the cloud verdict for one file: identity fields (package name, label, magicMd5, path), an
 * integer level and a list of CloudThreatInfo entries. The scan-response parser sets magicMd5 and
 * level and appends threats through the live list that getThreatInfos returns.
 * CloudEngine.queryVirusNames turns that list into virus names.
 */
package com.baidu.security.engine.cloud.result;

import com.baidu.security.engine.cloud.http.CloudThreatInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云查杀Result
 */
public class CloudScanResult implements Serializable {
    private String pkgName;
    private String label;
    private String magicMd5;
    private String path;

    /**
     * Zero is also what the parser stores when the reply's level is missing or not numeric.
     */
    private int level = 0;

    private List<CloudThreatInfo> threatInfos = new ArrayList<CloudThreatInfo>();

    public String getPkgName() {
        return pkgName;
    }

    public String getLabel() {
        return label;
    }

    public String getMagicMd5() {
        return magicMd5;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the live list rather than a copy, which is how the parser adds threats.
     */
    public List<CloudThreatInfo> getThreatInfos() {
        return threatInfos;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "CloudScanResult{" +
                "level=" + level +
                '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", label='" + label + '\'' +
                ", magicMd5=" + magicMd5 + '\'' +
                ", threatInfos=" + (threatInfos != null ? threatInfos.toString() : "") + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMagicMd5(String magicMd5) {
        this.magicMd5 = magicMd5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Replaces the list outright; passing null makes getThreatInfos return null, a case
     * queryVirusNames checks for.
     */
    public void setThreatInfos(List<CloudThreatInfo> threatInfos) {
        this.threatInfos = threatInfos;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
