/*
 * Groups media items under a folder title, with the trash type supplied by the caller. In a
 * parcel, the TrashItem fields come first, then the title, then the item list. Its clean override
 * has an empty body, so cleaning a folder item deletes nothing, leaves size unchanged and does not
 * clean the items it holds.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.CleanableItem;
import com.baidu.tvshield.trash.FileDeleter;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaFolderItem extends TrashItem implements Serializable {
	
	public String folderTitle;
    public ArrayList<MediaTrashItem> mediaItems = new ArrayList<MediaTrashItem>();

    public MediaFolderItem(int trashType) {
        super(trashType);
    }

    private MediaFolderItem(Parcel in) {
        super(in);
        folderTitle = in.readString();
        // readArrayList gives null when a null list was written, so the check below puts back an
        // empty list and keeps mediaItems non-null for callers.
        mediaItems = in.readArrayList(MediaFolderItem.class.getClassLoader());
        if (mediaItems == null) {
            mediaItems = new ArrayList<MediaTrashItem>();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(folderTitle);
        dest.writeList(mediaItems);
    }

    @Override
    public void clean(Context context, FileDeleter.CleanCallback<? extends CleanableItem> listener) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MediaFolderItem> CREATOR = new Parcelable.Creator<MediaFolderItem>() {
        @Override
        public MediaFolderItem createFromParcel(Parcel source) {
            return new MediaFolderItem(source);
        }

        @Override
        public MediaFolderItem[] newArray(int size) {
            return new MediaFolderItem[size];
        }
    };
}
