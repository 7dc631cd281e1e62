/*
 * Parcelable.Creator that rebuilds CleanBinderFetcher.CleanBinderCursor.BinderParcelable objects
 * by handing the Parcel to that class's constructor, and allocates typed arrays of it during
 * unmarshalling.
 */
package com.baidu.clean;

import android.os.Parcel;
import android.os.Parcelable;

final class BinderParcelableCreator
        implements Parcelable.Creator<CleanBinderFetcher.CleanBinderCursor.BinderParcelable> {
    BinderParcelableCreator() {
    }

    public CleanBinderFetcher.CleanBinderCursor.BinderParcelable createFromParcel(Parcel parcel) {
        return new CleanBinderFetcher.CleanBinderCursor.BinderParcelable(parcel);
    }

    public CleanBinderFetcher.CleanBinderCursor.BinderParcelable[] newArray(int n) {
        return new CleanBinderFetcher.CleanBinderCursor.BinderParcelable[n];
    }
}
