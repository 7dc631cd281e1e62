/*
 * Describes one threat inside a scan result: a name, an int rating, five string lists and a
 * description. It is parceled so it can travel inside AvpScanResult's typed list. The writer and
 * both readers share one order: name, rating, risks, privacies, styles, actions, behaviors,
 * description.
 */
package com.baidu.libavp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AvpThreatInfo implements Parcelable {

	private String name;
	private int rating;
	/**
	 * The lists start empty, but a list written as null comes back as null after parceling.
	 */
	private List<String> risks = new ArrayList<String>();
	private List<String> privacies = new ArrayList<String>();
	private List<String> styles = new ArrayList<String>();
	private List<String> actions = new ArrayList<String>();
	private List<String> behaviors = new ArrayList<String>();
	private String description;

	public AvpThreatInfo() {
	}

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

	/**
	 * Replaces every field, swapping the lists for newly created ones rather than filling the
	 * existing ones.
	 */
	public void readFromParcel(Parcel in) {
		name = in.readString();
		rating = in.readInt();
		// createStringArrayList returns null when writeStringList was given null.
		risks = in.createStringArrayList();
		privacies = in.createStringArrayList();
		styles = in.createStringArrayList();
		actions = in.createStringArrayList();
		behaviors = in.createStringArrayList();
		description = in.readString();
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

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AvpThreatInfo{");
		// A null name prints as empty quotes, as in name=''. Null lists print nothing after the
		// equals sign, as in privacies=,.
		sb.append("name='").append(name == null ? ("") : name.toString())
				.append('\'');
		sb.append(", rating=").append(rating);
		sb.append(", privacies=").append(
				privacies == null ? "" : privacies.toString());
		sb.append(", risks=")
				.append(risks == null ? "" : risks.toString());
		sb.append(", styles=").append(
				styles == null ? "" : styles.toString());
		sb.append(", actions=").append(
				actions == null ? "" : actions.toString());
		sb.append(", behaviors=").append(
				behaviors == null ? "" : behaviors.toString());
		sb.append(", description='")
				.append(description == null ? "" : description.toString())
				.append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(rating);
		dest.writeStringList(risks);
		dest.writeStringList(privacies);
		dest.writeStringList(styles);
		dest.writeStringList(actions);
		dest.writeStringList(behaviors);
		dest.writeString(description);
	}

	/**
	 * AvpScanResult's createTypedArrayList uses this to rebuild each threat entry.
	 */
	public static final Parcelable.Creator<AvpThreatInfo> CREATOR = new AvpThreatInfoCreator();

	/**
	 * Reads the same sequence as readFromParcel and is used by the creator in this package.
	 */
	protected AvpThreatInfo(Parcel in) {
		name = in.readString();
		rating = in.readInt();
		risks = in.createStringArrayList();
		privacies = in.createStringArrayList();
		styles = in.createStringArrayList();
		actions = in.createStringArrayList();
		behaviors = in.createStringArrayList();
		description = in.readString();
	}
}
