/*
 * Holds the details of one named threat from a scan reply: its name, a numeric rating and lists of
 * risk and privacy strings, plus style, action and behavior lists. The getters hand out the live
 * lists, so callers such as HttpEngine fill them in place, and toString prints every field for
 * logging.
 */
package com.baidu.security.engine.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThreatInfo2 implements Serializable {
    private String name;
    private int rating;
    /**
     * Each list is created with the object and getters return that same instance, so adding to a
     * returned list changes this object.
     */
    private List<String> risks = new ArrayList<String>();
    private List<String> privacies = new ArrayList<String>();
    /**
     * HttpEngine's scan parsing fills only risks and privacies; these three stay empty unless a
     * caller adds to them.
     */
    private List<String> styles = new ArrayList<String>();
    private List<String> actions = new ArrayList<String>();
    private List<String> behaviors = new ArrayList<String>();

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

    @Override
    public String toString() {
        // A null name prints as an empty string rather than "null".
        return "BdeThreatInfo{" +
                "name='" + (name != null ? name.toString() : "") + '\'' +
                ", rating=" + rating +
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
