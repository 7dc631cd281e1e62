/*
 * Holds one named threat reported for a file: its name, an integer rating, and risk, privacy,
 * style, action and behavior string lists. The lists start empty and have no setters. Their
 * getters return the live lists, so the scan-response parser fills them in place.
 * CloudEngine.queryVirusNames reads only the name.
 */
package com.baidu.security.engine.cloud.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云查询结果的威胁项
 */
public class CloudThreatInfo implements Serializable {

    /**
     * 病毒 名
     */
    private String name;

    /**
     * 病毒 评级
     */
    private int rating;

    /**
     * 风险
     */
    private List<String> risks = new ArrayList<String>();

    /**
     * 隐私
     */
    private List<String> privacies = new ArrayList<String>();

    /**
     * 样式
     */
    private List<String> styles = new ArrayList<String>();

    /***
     * 操作
     */
    private List<String> actions = new ArrayList<String>();

    /**
     * 行为
     */
    private List<String> behaviors = new ArrayList<String>();

    /**
     * Returns the live list, so changes made through it alter this object.
     */
    public List<String> getStyles() {
        return styles;
    }

    public List<String> getActions() {
        return actions;
    }

    public List<String> getBehaviors() {
        return behaviors;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public List<String> getPrivacies() {
        return privacies;
    }

    public List<String> getRisks() {
        return risks;
    }

    /**
     * Produces a one-line dump of every field for log output, printing an empty string for any
     * null name or list.
     */
    @Override
    public String toString() {
        return "CloudThreatInfo{" +
                "name='" + (name != null ? name.toString() : "") + '\'' +
                ", rating=" + rating + '\'' +
                ", privacies=" + (privacies != null ? privacies.toString() : "") +
                ", risks=" + (risks != null ? risks.toString() : "") +
                ", styles=" + (styles != null ? styles.toString() : "") +
                ", actions=" + (actions != null ? actions.toString() : "") +
                ", behaviors=" + (behaviors != null ? behaviors.toString() : "") +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

}
