/*
 * Describes one threat found by a scan: its name, a numeric rating, a description and five lists
 * of string tags for risks, privacies, styles, actions and behaviors. AvpScanResult keeps a list
 * of these. The getters return the stored lists themselves, so edits made through them alter this
 * object directly.
 */
package c.b.libccb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvpThreatInfo implements Serializable {
    private String name;
    private int rating;
    /**
     * All five lists start empty. A setter may replace any of them with null, which is why
     * toString checks each one.
     */
    private List<String> risks = new ArrayList<>();
    private List<String> privacies = new ArrayList<>();

    private List<String> styles = new ArrayList<>();

    private List<String> actions = new ArrayList<>();

    private List<String> behaviors = new ArrayList<>();

    private String description;

    public List<String> getActions() {
        return actions;
    }

    public List<String> getBehaviors() {
        return behaviors;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public List<String> getPrivacies() {
        return privacies;
    }

    public int getRating() {
        return rating;
    }

    public List<String> getRisks() {
        return risks;
    }

    public List<String> getStyles() {
        return styles;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public void setBehaviors(List<String> behaviors) {
        this.behaviors = behaviors;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacies(List<String> privacies) {
        this.privacies = privacies;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRisks(List<String> risks) {
        this.risks = risks;
    }

    public void setStyles(List<String> styles) {
        this.styles = styles;
    }

    /**
     * Each reference field is checked for null and printed as an empty string in that case. Name
     * and description are wrapped in quotes, and each list uses its own toString, so a risks list
     * holding a and b prints as risks=[a, b].
     */
    @Override
    public String toString() {
        return "AvpThreatInfo{" +
                "name='" + (name != null ? name.toString() : "") + '\'' +
                ", rating=" + rating +
                ", privacies=" + (privacies != null ? privacies.toString() : "") +
                ", risks=" + (risks != null ? risks.toString() : "") +
                ", styles=" + (styles != null ? styles.toString() : "") +
                ", actions=" + (actions != null ? actions.toString() : "") +
                ", behaviors=" + (behaviors != null ? behaviors.toString() : "") +
                ", description='" + (description != null ? description.toString() : "") + '\'' +
                '}';
    }
}
