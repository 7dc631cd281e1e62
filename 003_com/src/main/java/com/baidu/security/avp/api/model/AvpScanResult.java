/*
 * Carries one app's scan outcome as a serializable bean: identifying data, verdict flags, a list
 * of AvpThreatInfo entries and the raw JSON result. Values go in through the setters and come back
 * unchanged through the getters, with no validation of any field. The threat list starts empty
 * rather than null, but setThreatInfos can replace it with null, a case toString handles.
 */
package com.baidu.security.avp.api.model;

import c.b.libccb.model.AvpThreatInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AVP扫描结果类
 *
 */
public class AvpScanResult implements Serializable {

    /**
     * 威胁等级
     */
    private int level;
    /**
     * 应用包名
     */
    private String pkgName;
    /**
     * 威胁名称
     */
    private String label;
    /**
     * 是否是顽固病毒
     */
    private boolean isStubbornVirus;
    /**
     * 是否需要提交样本
     */
    private boolean isSampleWanted;
    /**
     * 威胁信息
     */
    private List<AvpThreatInfo> threatInfos;
    /**
     * 病毒样本MD5信息
     */
    private String magicMd5;
    /**
     * 应用存放路径
     */
    private String path;
    /**
     * AVP扫描完整结果（Json）
     */
    protected String jsonResult; // AVP扫描完整结果（Json）

    /**
     * 构造AVP扫描结果对象
     */
    public AvpScanResult() {
        // Starting with an empty list lets callers iterate or add threat infos without a null
        // check until setThreatInfos replaces the list.
        threatInfos = new ArrayList<AvpThreatInfo>();
    }

    /**
     * 获取AVP扫描结果（json格式）
     *
     * @return AVP扫描结果（json格式）
     */
    public String getJsonResult() {
        return jsonResult;
    }

    /**
     * 获取病毒名称
     *
     * @return 病毒名称
     */
    public String getLabel() {
        return label;
    }

    /**
     * 获取该应用威胁等级
     *
     * @return 威胁等级
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取病毒样本MD5信息
     *
     * @return MD5信息
     */
    public String getMagicMd5() {
        return magicMd5;
    }

    /**
     * 获取待扫描应用APK的完整路径
     *
     * @return 应用APK完整路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 获取该应用的应用包名
     *
     * @return 应用包名
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * 获取该应用的威胁列表
     *
     * @return 应用的威胁列表
     *         {@link AvpThreatInfo}
     */
    public List<AvpThreatInfo> getThreatInfos() {
        // Returns the field itself rather than a copy, so changes a caller makes to the list show
        // up in this object.
        return threatInfos;
    }

    /**
     * 该应用是否需要提交样本
     *
     * @return 是否需要提交样本：true:需要 ; false:不需要；
     */
    public boolean isSampleWanted() {
        return isSampleWanted;
    }

    /**
     * 该应用是否为顽固病毒
     *
     * @return 是否为顽固病毒:true:是 ; false:否；
     */
    public boolean isStubbornVirus() {
        return isStubbornVirus;
    }

    /**
     * jsonResult is protected, so subclasses can also set it directly without this setter.
     */
    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMagicMd5(String magicMd5) {
        this.magicMd5 = magicMd5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSampleWanted(boolean isSampleWanted) {
        this.isSampleWanted = isSampleWanted;
    }

    public void setStubbornVirus(boolean isStubbornVirus) {
        this.isStubbornVirus = isStubbornVirus;
    }

    public void setThreatInfos(List<AvpThreatInfo> threatInfos) {
        // The list is stored as given; passing null makes getThreatInfos return null afterwards.
        this.threatInfos = threatInfos;
    }

    @Override
    public String toString() {
        // A null threat list prints as an empty string, while a null string field prints as the
        // text null by concatenation, e.g. pkgName null gives pkgName='null'.
        return "AvpScanResult{" + "level=" + level + ", pkgName='" + pkgName
                + '\'' + ", label='" + label + '\'' + ", isStubbornVirus='"
                + isStubbornVirus + '\'' + ", isSampleWanted='"
                + isSampleWanted + '\'' + ", threatInfos="
                + (threatInfos != null ? threatInfos.toString() : "")
                + ", magicMd5='" + magicMd5 + '\'' + ", path='" + path + '\''
                + ", jsonResult='" + jsonResult + '\'' + '}';
    }
}
