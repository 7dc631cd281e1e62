/*
 * Rebuilds AvpThreatInfo objects through their Parcel constructor and makes typed arrays for them
 * as AvpThreatInfo.CREATOR.
 */
package com.baidu.libavp;

import android.os.Parcel;
import android.os.Parcelable;

final class AvpThreatInfoCreator implements
		Parcelable.Creator<AvpThreatInfo> {
	public AvpThreatInfo createFromParcel(Parcel in) {
		return new AvpThreatInfo(in);
	}

	public AvpThreatInfo[] newArray(int size) {
		return new AvpThreatInfo[size];
	}
}
