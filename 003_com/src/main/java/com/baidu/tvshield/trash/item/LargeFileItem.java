/*
 * Describes a large file or folder found in a trash scan, always created with trash type 16. It
 * adds a name, a description, a type code and a folder flag to the TrashItem fields. writeToParcel
 * writes these after the parent's fields, and the private Parcel constructor reads them back in
 * the same order. Cleaning is inherited from TrashItem, so it deletes whatever filePath points to.
 */
package com.baidu.tvshield.trash.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.e.SubFileLister;

import java.io.Serializable;
import java.util.List;

/**
 * represents a large-dir item
 *
 */
public class LargeFileItem extends TrashItem implements Serializable {
	
	public String largeDirName;
	public String largeDirDesc;
	public int largeFileType;
	public boolean isFolder = false;

	public LargeFileItem() {
        // large file trash type
        super(16);
    }
	
	/**
	 * Asks SubFileLister for the entries under filePath on every call, and the result is not kept
	 * in this item.
	 */
	public List<LargeFileItem> getLargeDirSubFileList() {
        return new SubFileLister().list(filePath);
    }
	
	private LargeFileItem(Parcel in) {
        super(in);
        largeDirName = in.readString();
        largeDirDesc = in.readString();
        largeFileType = in.readInt();
        // The folder flag is carried as an int, 1 for true and 0 for false, matching
        // writeToParcel; any other value reads back as false.
        isFolder = in.readInt() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(largeDirName);
        dest.writeString(largeDirDesc);
        dest.writeInt(largeFileType);
        dest.writeInt(isFolder ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LargeFileItem> CREATOR = new Parcelable.Creator<LargeFileItem>() {
        @Override
        public LargeFileItem createFromParcel(Parcel source) {
            return new LargeFileItem(source);
        }

        @Override
        public LargeFileItem[] newArray(int size) {
            return new LargeFileItem[size];
        }
    };
}
