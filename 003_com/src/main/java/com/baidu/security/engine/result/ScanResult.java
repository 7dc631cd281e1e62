/*
 * Carries one file's scan verdict: a numeric level, digest, package name, label, path and the list
 * of ThreatInfo2 entries found for it. HttpEngine sets the digest, level and threats from the
 * server reply, and the other fields are left for callers to set through the setters.
 */
package com.baidu.security.engine.result;

import com.baidu.security.engine.request.ThreatInfo2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanResult implements Serializable {
    /**
     * Stays 0 when the reply has no level value.
     */
    private int level = 0;
    private String pkgName;
    private String label;
    private String md5;
    private String path;
    /**
     * getThreatInfos returns this live list, which HttpEngine appends to directly.
     */
    private List<ThreatInfo2> threatInfos = new ArrayList<>();

    public String getPkgName() {
        return pkgName;
    }

    public String getLabel() {
        return label;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public List<ThreatInfo2> getThreatInfos() {
        return threatInfos;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // The digest is not printed here.
        return "BdeScanResult{" +
                "level=" + level +
                ", pkgName='" + pkgName + '\'' +
                ", label='" + label + '\'' +
                ", threatInfos=" + (threatInfos != null ? threatInfos.toString() : "") +
                ", path='" + path + '\'' +
                '}';
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Replaces the list wholesale; passing null makes getThreatInfos return null, which toString
     * prints as "".
     */
    public void setThreatInfos(List<ThreatInfo2> threatInfos) {
        this.threatInfos = threatInfos;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
