/*
 * Holds one scan result (a level, the threats found, several strings, two flags and a raw result
 * string) and copies it across processes as a Parcelable. writeToParcel, the Parcel constructor
 * and readFromParcel all use the same field order, so a field added or moved must be changed in
 * all three together.
 */
package com.baidu.libavp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AvpScanResult implements Parcelable {

	private int level;
	/**
	 * Starts as an empty list, but after reading from a Parcel it is null when the sender held
	 * null; toString allows for that.
	 */
	private List<AvpThreatInfo> threatInfos = new ArrayList<AvpThreatInfo>();
	private String pkgName;
	private String label;

	private String path;
	private String magicMd5;
	private boolean stubbornVirus;
	private boolean sampleWanted;
	protected String jsonResult;

	public AvpScanResult() {
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}

	public String getMagicMd5() {
		return magicMd5;
	}

	public String getPath() {
		return path;
	}

	public String getPkgName() {
		return pkgName;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes by the caller change this object.
	 */
	public List<AvpThreatInfo> getThreatInfos() {
		return threatInfos;
	}

	public boolean isSampleWanted() {
		return sampleWanted;
	}

	public boolean isStubbornVirus() {
		return stubbornVirus;
	}

	/**
	 * Overwrites every field of an existing instance in place, reading in the same order
	 * writeToParcel wrote.
	 */
	public void readFromParcel(Parcel in) {
		level = in.readInt();
		threatInfos = in.createTypedArrayList(AvpThreatInfo.CREATOR);
		pkgName = in.readString();
		label = in.readString();
		path = in.readString();
		magicMd5 = in.readString();
		// Each boolean travels as one byte, and any nonzero byte reads as true.
		stubbornVirus = in.readByte() != 0;
		sampleWanted = in.readByte() != 0;
		jsonResult = in.readString();
	}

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

	public void setSampleWanted(boolean sampleWanted) {
		this.sampleWanted = sampleWanted;
	}

	public void setStubbornVirus(boolean stubbornVirus) {
		this.stubbornVirus = stubbornVirus;
	}

	public void setThreatInfos(List<AvpThreatInfo> threatInfos) {
		this.threatInfos = threatInfos;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AvpScanResult{");
		sb.append("level=").append(level);
		sb.append(", pkgName='").append(pkgName).append('\'');
		sb.append(", label='").append(label).append('\'');
		sb.append(", isStubbornVirus='").append(stubbornVirus).append('\'');
		sb.append(", isSampleWanted='").append(sampleWanted).append('\'');
		sb.append(", threatInfos=").append(
				threatInfos == null ? "" : threatInfos.toString());
		sb.append(", magicMd5='").append(magicMd5).append('\'');
		sb.append(", path='").append(path).append('\'');
		sb.append(", jsonResult='").append(jsonResult).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(level);
		dest.writeTypedList(threatInfos);
		dest.writeString(pkgName);
		dest.writeString(label);
		dest.writeString(path);
		dest.writeString(magicMd5);
		dest.writeByte((byte) (stubbornVirus ? 1 : 0));
		dest.writeByte((byte) (sampleWanted ? 1 : 0));
		dest.writeString(jsonResult);
	}

	/**
	 * Parcel code rebuilds instances through this field, for example in AvpCallback's progress and
	 * finish cases.
	 */
	public static final Parcelable.Creator<AvpScanResult> CREATOR = new AvpScanResultCreator();

	/**
	 * Reads the same sequence as readFromParcel. It is protected, so the creator in this package
	 * builds instances through it.
	 */
	protected AvpScanResult(Parcel in) {
		level = in.readInt();
		threatInfos = in.createTypedArrayList(AvpThreatInfo.CREATOR);
		pkgName = in.readString();
		label = in.readString();
		path = in.readString();
		magicMd5 = in.readString();
		stubbornVirus = in.readByte() != 0;
		sampleWanted = in.readByte() != 0;
		jsonResult = in.readString();
	}
}
