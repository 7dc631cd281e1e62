/*
 * Rebuilds AvpScanResult objects through their Parcel constructor and makes typed arrays for them
 * as AvpScanResult.CREATOR.
 */
package com.baidu.libavp;

import android.os.Parcel;
import android.os.Parcelable;

final class AvpScanResultCreator implements
		Parcelable.Creator<AvpScanResult> {
	public AvpScanResult createFromParcel(Parcel in) {
		return new AvpScanResult(in);
	}

	public AvpScanResult[] newArray(int size) {
		return new AvpScanResult[size];
	}
}
