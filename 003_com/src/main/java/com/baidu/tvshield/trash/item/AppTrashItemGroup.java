/*
 * Groups an app's trash items under one entry whose size is the running sum of its children.
 * Children are added one at a time or taken over from another group. Suggest and reserve sizes are
 * summed from the children on each call, the per-item category tests throw, and cleaning the group
 * deletes nothing. The group info is transient and not parcelled, so it is null in a copy rebuilt
 * from a parcel.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.CleanableItem;
import com.baidu.tvshield.trash.FileDeleter;
import com.baidu.tvshield.trash.data.TrashInfoData;

import java.util.ArrayList;

public class AppTrashItemGroup extends AppTrashItem {

    public ArrayList<AppTrashItem> appTrashItems;
    /**
     * Excluded from Java serialization and from the parcel.
     */
    public transient TrashInfoData.GroupInfo infoData;

    public AppTrashItemGroup(int trashType) {
        super(trashType);

        appTrashItems = new ArrayList<AppTrashItem>();
    }

    public AppTrashItemGroup(int groupId, String pkgName, int trashType) {
        super(groupId,pkgName,trashType);
        appTrashItems = new ArrayList<AppTrashItem>();
    }

    public AppTrashItemGroup(String pkgName, Context context, TrashInfoData.GroupInfo infoData) {
        // infoData must not be null, since its groupId is read. The trash type comes from the
        // install check in the AppTrashItem constructor.
        super(pkgName, context);
        this.infoData = infoData;
        this.groupId = infoData.groupId;
        appTrashItems = new ArrayList<AppTrashItem>();
    }

    public void merge(AppTrashItemGroup anotherGroup) {
        // addAll returns false for an empty list, so merging an empty group leaves both totals
        // unchanged. Otherwise the other group's size and outOfDateFileSize are added, and the
        // other group keeps its own list.
        if (appTrashItems.addAll(anotherGroup.appTrashItems)) {
            size += anotherGroup.size;
            outOfDateFileSize += anotherGroup.outOfDateFileSize;
        }
    }

    public void addTrashItem(AppTrashItem appTrashItem) {
        // Only size is updated here; the child's outOfDateFileSize is not added to the group.
        appTrashItems.add(appTrashItem);
        size += appTrashItem.size;
    }

    @Override
    public long getSuggestSize() {
        long result = 0;
        // Recomputed from the children on every call, so it reflects their current advice rather
        // than the group's own fields.
        for (AppTrashItem item : appTrashItems) {
            result += item.getSuggestSize();
        }
        return result;
    }

    @Override
    public long getReserveSize() {
        long result = 0;
        for (AppTrashItem item : appTrashItems) {
            result += item.getReserveSize();
        }
        return result;
    }

    @Override
    public boolean isSuggestCategory() {
        // Category questions must be asked of each child in appTrashItems instead.
        throw new RuntimeException("Prohibit call this method 'isSuggestCategory' by AppTrashItemGroup!");
    }

    @Override
    public boolean isReserveCategory() {
        throw new RuntimeException("Prohibit call this method 'isReserveCategory' by AppTrashItemGroup!");
    }

    @Override
    public void clean(Context context, FileDeleter.CleanCallback<? extends CleanableItem> cb) {
        // a group cleans nothing itself
    }

    private AppTrashItemGroup(Parcel dest) {
        super(dest);

        appTrashItems = new ArrayList<AppTrashItem>();
        // Children are rebuilt with AppTrashItem.CREATOR after the parent fields, matching the
        // writeTypedList call in writeToParcel.
        dest.readTypedList(appTrashItems, AppTrashItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(appTrashItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppTrashItemGroup> CREATOR = new Parcelable.Creator<AppTrashItemGroup>() {
        @Override
        public AppTrashItemGroup createFromParcel(Parcel in) {
            return new AppTrashItemGroup(in);
        }

        @Override
        public AppTrashItemGroup[] newArray(int size) {
            return new AppTrashItemGroup[size];
        }
    };

    @Override
    public String toString() {
        return "[" + getClass().getName() + "]" + super.toString();
    }
}
