package com.baidu.security.engine.cloud;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风险信息.
 */
public class ThreatInfo2 implements Serializable{
    private String name; // 风险名称
    private int rating; // 风险等级
    private List<String> privacies = new ArrayList<>(); // 隐私权限
    private List<String> risks = new ArrayList<>(); // 高危权限
    private List<String> styles = new ArrayList<>(); // 应用特征  
    private List<String> actions = new ArrayList<>(); // 操作风险
    private List<String> behaviors = new ArrayList<>(); // 恶意行为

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

    public List<String> getStyles() {
        return styles;
    }

    public List<String> getActions() {
        return actions;
    }

    @Override
    public String toString() {
        return "AcsThreatInfo{" +
                "name='" + (name != null ? name.toString() : "") + '\'' +
                ", rating=" + rating +
                ", privacies=" + (privacies != null ? privacies.toString() : "") +
                ", risks=" + (risks != null ? risks.toString() : "") +
                ", styles=" + (styles != null ? styles.toString() : "") +
                ", actions=" + (actions != null ? actions.toString() : "") +
                ", behaviors=" + (behaviors != null ? behaviors.toString() : "") +
                '}';
    }

    public void setBehaviors(List<String> behaviors) {
        this.behaviors = behaviors;
    }

    public void setPrivacies(List<String> privacies) {
        this.privacies = privacies;
    }

    public void setRisks(List<String> risks) {
        this.risks = risks;
    }

    public void setStyles(List<String> styles) {
        this.styles = styles;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
