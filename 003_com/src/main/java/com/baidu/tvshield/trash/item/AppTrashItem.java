/*
 * Describes trash files that belong to an app, with the clean advice for them and the part that is
 * outdated. The package-name constructor sets trash type 128 when a listed package is installed
 * and 64 otherwise. That type decides whether cleanSuggest or uninstallCleanSuggest feeds the
 * suggest and reserve sizes and categories. Cleaning outdated files lowers size by
 * outOfDateFileSize and zeroes it, and a full clean zeroes it after TrashItem's own clean. Items
 * are parcelled field by field in a fixed order and are turned into cleaning requests with
 * toTrashCleanInfo.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.CleanableItem;
import com.baidu.tvshield.trash.FileDeleter;
import com.baidu.tvshield.trash.cleaninfo.AppTrashCleanInfo;
import com.baidu.tvshield.trash.cleaninfo.TrashCleanInfo;
import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.util.PackageManagerUtil;

import java.io.File;
import java.io.Serializable;

public class AppTrashItem extends TrashItem implements Serializable {
    private static final boolean debugEnabled = DebugConfig.enabled;
    /**
     * A regular expression for a literal plus sign, used with String.split to read several package
     * names from one pkgName.
     */
    public static final String MULTI_PACKAGE_SEPARATOR = "\\+";

    public static final int APP_TYPE_OTHERS = 0;
    public static final int APP_TYPE_NETWORK = 1;
    public static final int APP_TYPE_MEDIA = 2;
    public static final int APP_TYPE_MAP = 3;

    public static final int FILE_TYPE_UNKNOWN = 0;

    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DATA = 4;
    public static final int FILE_TYPE_CACHE = 5;
    public static final int FILE_TYPE_RECEIVE_FILE = 6;
    public static final int FILE_TYPE_APK_FILE = 7;
    public static final int FILE_TYPE_E_BOOK = 8;
    public static final int FILE_TYPE_IMAGE_CACHE = 9;
    public static final int FILE_TYPE_OTHER = 10;
    public static final int FILE_TYPE_COMMON_FOLDER = -1;


    public static final int CLEAN_SUGGEST_UNKNOWN = 0;
    public static final int CLEAN_SUGGEST_RESERVE = 1;
    public static final int CLEAN_SUGGEST_CLEAN = 2;

    public int appType;
    public int fileType;
    public String pathDesp;

    public int cleanSuggest;
    public String deleteEffect;     //此文件删除后软件表现

    public boolean isOutOfDateTrashItem;   // 标记当前TrashItem是否为Out of Date 文件
    /**
     * Subtracted from size when the outdated files are cleaned, then set to 0.
     */
    public long outOfDateFileSize;         // 过期文件大小
    /**
     * Age in days passed to FileDeleter.deleteOutdatedFiles as the cut-off.
     */
    public int numberOfDaysOutdated;
    public boolean isOutOfDateFileCleaned;
    /**
     * Clean advice read instead of cleanSuggest when trashType is 64, and in the fall-through for
     * type 128.
     */
    public int uninstallCleanSuggest;

    public long lastModifyTime;
    public String commonPath;

    public long duration;

    AppTrashItem(String pkgName, Context context) {
        this.pkgName = pkgName;
        PackageManager packageManager = PackageManagerUtil.getPackageManager(context);
        if (packageManager != null) {
            // Each name in a "+"-joined list is looked up in turn, and the first installed one
            // sets type 128 and returns. Example: for "a+b" with only b installed, a throws
            // NameNotFoundException, b is found, and the type is 128. With no package installed,
            // or no PackageManager, the type falls to 64 below.
            String[] infos = pkgName.split(MULTI_PACKAGE_SEPARATOR);
            for (String info : infos) {
                try {
                    PackageInfo pkgInfo = packageManager.getPackageInfo(info, 0);
                    // 已安装
                    if (pkgInfo != null) {
                        trashType = 128;
                        return;
                    }
                } catch (PackageManager.NameNotFoundException ignore) {
                    //  If a package is not installed, NameNotFoundException will throw.
                }
            }
        }
        trashType = 64;
    }

    /**
     * This constructor and the int-only one take trashType as given; the package-name constructor
     * derives it from install state.
     */
    public AppTrashItem(int groupId, String pkgName, int trashType) {
        this.pkgName = pkgName;
        this.groupId = groupId;
        this.trashType = trashType;
    }

    public AppTrashItem(int trashType) {
        super(trashType);

    }

    public void cleanOutDaysFile(FileDeleter.CleanCallback<? extends CleanableItem> callback) {
        // Deletes the outdated files under filePath, then adjusts the counts. Example: size 500
        // with outOfDateFileSize 600 ends at 0, not -100. Zeroing outOfDateFileSize keeps a second
        // call from subtracting again.
        File file = new File(filePath);
        FileDeleter.deleteOutdatedFiles(file, numberOfDaysOutdated, callback);
        isOutOfDateFileCleaned = true;
        size = size - outOfDateFileSize;
        if (size < 0) {
            size = 0;
        }
        outOfDateFileSize = 0;
    }

    public long getSuggestSize() {
        long result = 0;
        // Types other than 128 and 64 give 0. For 128, CLEAN advice counts the whole size;
        // otherwise an outdated item counts outOfDateFileSize; otherwise control falls into case
        // 64. Example: with cleanSuggest RESERVE, not outdated, and uninstallCleanSuggest CLEAN,
        // the result is size.
        switch (trashType) {
            case 128:
                if (CLEAN_SUGGEST_CLEAN == cleanSuggest) {
                    result = size;
                    break;
                } else if (isOutOfDateTrashItem) {
                    result = outOfDateFileSize;
                    break;
                }
                // no break: falls through to the uninstall suggestion check
            case 64:
                if (CLEAN_SUGGEST_CLEAN == uninstallCleanSuggest) {
                    result = size;
                }
                break;
        }
        return result;
    }

    public boolean isSuggestCategory() {
        // Unlike getSuggestSize, type 128 counts an outdated item only when its advice is RESERVE,
        // and never consults uninstallCleanSuggest.
        boolean result = false;
        if (128 == trashType) {
            if (CLEAN_SUGGEST_CLEAN == cleanSuggest
                    || (CLEAN_SUGGEST_RESERVE == cleanSuggest && isOutOfDateTrashItem)) {
                result = true;
            }
        } else if (64 == trashType) {
            result = (CLEAN_SUGGEST_CLEAN == uninstallCleanSuggest);
        }
        return result;
    }

    public long getReserveSize() {
        long result = 0;
        // For type 128 without RESERVE advice, control falls into case 64 and uses
        // uninstallCleanSuggest. So a 128 item with advice CLEAN and uninstall advice RESERVE
        // still returns size.
        switch (trashType) {
            case 128:
                if (CLEAN_SUGGEST_RESERVE == cleanSuggest) {
                    result = size;
                    break;
                }
                // no break: falls through to the uninstall suggestion check
            case 64:
                if (CLEAN_SUGGEST_RESERVE == uninstallCleanSuggest) {
                    result = size;
                }
                break;
        }
        return result;
    }

    public boolean isReserveCategory() {
        boolean result = false;
        if (128 == trashType) {
            // Unlike getReserveSize, type 128 does not fall back to uninstallCleanSuggest.
            result = (CLEAN_SUGGEST_RESERVE == cleanSuggest);
        } else if (64 == trashType) {
            result = (CLEAN_SUGGEST_RESERVE == uninstallCleanSuggest);
        }
        return result;
    }

    @Override
    public void clean(Context context, FileDeleter.CleanCallback<? extends CleanableItem> callback) {
        // After the parent clean, the outdated part is marked gone, so an outdated item without
        // CLEAN advice then reports a suggest size of 0.
        super.clean(context, callback);
        isOutOfDateFileCleaned = true;
        outOfDateFileSize = 0;
    }

    public boolean isOutDaysFileCleaned() {
        return isOutOfDateFileCleaned;
    }


    public AppTrashItem(Parcel dest) {
        // Fields are read in the order writeToParcel writes them, after TrashItem's own fields, so
        // a new field must be added at the same position in both. Booleans travel as 1 or 0.
        super(dest);
        appType = dest.readInt();
        fileType = dest.readInt();
        pathDesp = dest.readString();
        cleanSuggest = dest.readInt();
        deleteEffect = dest.readString();
        isOutOfDateTrashItem = dest.readInt() == 1 ? true : false;
        outOfDateFileSize = dest.readLong();
        numberOfDaysOutdated = dest.readInt();
        isOutOfDateFileCleaned = dest.readInt() == 1 ? true : false;
        uninstallCleanSuggest = dest.readInt();
        lastModifyTime = dest.readLong();
        commonPath = dest.readString();
        duration = dest.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(appType);
        dest.writeInt(fileType);
        dest.writeString(pathDesp);
        dest.writeInt(cleanSuggest);
        dest.writeString(deleteEffect);
        dest.writeInt(isOutOfDateTrashItem ? 1 : 0);
        dest.writeLong(outOfDateFileSize);
        dest.writeInt(numberOfDaysOutdated);
        dest.writeInt(isOutOfDateFileCleaned ? 1 : 0);
        dest.writeInt(uninstallCleanSuggest);
        dest.writeLong(lastModifyTime);
        dest.writeString(commonPath);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppTrashItem> CREATOR = new Parcelable.Creator<AppTrashItem>() {
        @Override
        public AppTrashItem createFromParcel(Parcel in) {
            return new AppTrashItem(in);
        }

        @Override
        public AppTrashItem[] newArray(int size) {
            return new AppTrashItem[size];
        }
    };

    @Override
    public String toString() {
        return "groupId: " + groupId + ", appType: " + appType + ", fileType: " + fileType + ", pathDesp: " +
                pathDesp + ", filePath: " + filePath + ", trashType: " + trashType + ", appName: " + appName +
                ", pkgName: " + pkgName + ", size: " + size + ", duration: " + duration + ", commonPath: " + commonPath;
    }

    public TrashCleanInfo toTrashCleanInfo(boolean isCleanOutDaysFile) {
        // The request holds this item itself together with its id and trash type;
        // isCleanOutDaysFile becomes the request's isCleanOutOfDate.
        return new AppTrashCleanInfo(this.id, this.trashType, isCleanOutDaysFile, this);
    }
}
