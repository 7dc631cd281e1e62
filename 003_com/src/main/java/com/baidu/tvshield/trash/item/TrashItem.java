/*
 * Base record for one piece of cleanable trash, holding an id, group, type code, package, app
 * name, file path and size. An instance built without a Parcel gets a fresh id from IdGenerator,
 * while the Parcel constructor restores the stored id instead. Subclasses extend the parcel layout
 * by calling super first when writing and reading, then adding their own fields. The default clean
 * either clears a package cache or deletes the file at filePath, then sets size to zero.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.CleanableItem;
import com.baidu.tvshield.trash.FileDeleter;
import com.baidu.tvshield.trash.cleaninfo.TrashCleanInfo;
import com.baidu.tvshield.trash.e.IdGenerator;
import com.baidu.tvshield.trash.f.PackageCacheCleaner;

import java.io.File;
import java.io.Serializable;

public class TrashItem implements Parcelable, Serializable {
    /**
     * ID which is assigned by IdGenerator
     */
    public int id;

    /**
     * ID of the group which the item does belong
     */
    public int groupId;

    /**
     * Type of the trash
     */
    public int trashType;

    /**
     * Relate some Package when apk cache
     */
    public String pkgName;

    /*
     * Application name
     */
    public String appName;

    /**
     * Path of the trash file
     */
    public String filePath;

    /**
     * size of the trash file
     */
    public long size;

    /**
     * if this item being cleaned
     */
    transient public boolean isCleaned;

    /**
     * Chains to the no-argument constructor so the id is assigned before the type is set.
     */
    public TrashItem(int t) {
        this();
        trashType = t;
    }

    protected TrashItem() {
        id = IdGenerator.next();
    }

    /**
     * The read order must match writeToParcel exactly, because subclasses read their own fields
     * straight after these.
     */
    public TrashItem(Parcel in) {
        id = in.readInt();
        groupId = in.readInt();
        trashType = in.readInt();
        pkgName = in.readString();
        appName = in.readString();
        filePath = in.readString();
        size = in.readLong();
    }

    /**
     * Type 2048 uses only pkgName, and every other type uses only filePath. Size becomes 0 in both
     * cases, since no result of the cleaning is checked.
     */
    public void clean(Context context, FileDeleter.CleanCallback<? extends CleanableItem> listener) {
        // 2048: apk cache trash
        if (trashType == 2048) {
            PackageCacheCleaner.clean(context, pkgName);
        } else {
            // file existence is not checked here
            FileDeleter.delete(new File(filePath), listener);
        }
        // clean one item, the size changed
        size = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(groupId);
        dest.writeInt(trashType);
        dest.writeString(pkgName);
        dest.writeString(appName);
        dest.writeString(filePath);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TrashCleanInfo toTrashCleanInfo() {
        return new TrashCleanInfo(id, trashType, this);
    }
    
    
    @Override
    public String toString() {
    	String res = null;
    	// Type 0 gives a fixed marker, 2048 shows pkgName and the rest show filePath. The prefix
    	// is the runtime class name, for example "[MediaTrashItem]ID:7,CONTENT=" followed by the
    	// path.
    	switch (trashType) {
			case 0:
				res = "INVALID_TYPE";
				break;
			case 2048:
				res = "[" + this.getClass().getSimpleName() + "]ID:" + id + "," + "CONTENT=" + pkgName;
				break;
			default:
				res = "[" + this.getClass().getSimpleName() + "]ID:" + id + "," + "CONTENT=" + filePath;
				break;
		}
    	
    	return res;
    	
    }

    public static final Parcelable.Creator<TrashItem> CREATOR = new Parcelable.Creator<TrashItem>() {
        @Override
        public TrashItem createFromParcel(Parcel source) {
            return new TrashItem(source);
        }

        @Override
        public TrashItem[] newArray(int size) {
            return new TrashItem[size];
        }
    };
}
