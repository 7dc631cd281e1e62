/*
 * Represents a running app whose memory can be freed, always with trash type 4096. Cleaning builds
 * a request that carries only the package name and hands it to the MemoryCleanManager returned by
 * getInstance. Its parcel form holds only the TrashItem fields.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.CleanableItem;
import com.baidu.tvshield.trash.FileDeleter;
import com.baidu.tvshield.trash.k.MemoryCleanManager;
import com.baidu.tvshield.trash.k.MemoryCleanRequest;

import java.io.Serializable;

public class MemoryTrashItem extends TrashItem implements Serializable {

    public MemoryTrashItem() {
        // running-app memory trash type
        super(4096);
    }

    private MemoryTrashItem(Parcel in) {
        super(in);
    }

    @Override
    public void clean(Context context, FileDeleter.CleanCallback<? extends CleanableItem> listener) {
        MemoryCleanRequest request = new MemoryCleanRequest();
        request.pkgName = pkgName;
        // No callback is passed and the listener argument goes unused, so callers learn nothing of
        // the outcome; size is not reset here either.
        MemoryCleanManager.getInstance(context).clean(request, null);
    }

    public static final Parcelable.Creator<MemoryTrashItem> CREATOR = new Parcelable.Creator<MemoryTrashItem>() {
        @Override
        public MemoryTrashItem createFromParcel(Parcel source) {
            return new MemoryTrashItem(source);
        }

        @Override
        public MemoryTrashItem[] newArray(int size) {
            return new MemoryTrashItem[size];
        }
    };
}
