/*
 * Represents an APK file found on storage, with its version and a bit set of status flags.
 * refreshInstallStatus rewrites the install bits by comparing the file's version with the
 * installed package, and the flag helpers read them back. The icon is loaded on demand, held only
 * through a soft reference, and neither serialized nor parceled. The parcel constructor reads
 * fields in the same order writeToParcel writes them, after TrashItem's own fields.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.tvshield.trash.util.IconLoader;
import com.baidu.tvshield.trash.util.PackageManagerUtil;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class ApkFileItem extends TrashItem implements Serializable {
    /**
     * Zero means none of the bits below is set, so hasFlag(FLAG_NOT_INSTALLED) returns true for
     * any item; the absence of install bits is read with isAppInstalled.
     */
    public static final int FLAG_NOT_INSTALLED = 0;
    
    public static final int FLAG_BROKEN = 0x1;
    public static final int FLAG_OLD = 0x2;
    public static final int FLAG_INSTALLED = 0x4;
    public static final int FLAG_NEW = 0x8;

    public static final int FLAG_DUPLICATE = 0x10;
    public static final int FLAG_DUPLICATE_FIRST = 0x20;

    public int versionCode;
    public String versionName;
    public int flag;
    
    public boolean isUselessApk;

    /**
     * The soft reference lets the icon be reclaimed under memory pressure, and transient keeps it
     * out of Java serialization.
     */
    private transient SoftReference<Drawable> iconRef;

    public ApkFileItem() {
        super(8);
        
    }

    public Drawable getAppIcon(Context context) {
        // A cleared or never-set reference leads to a reload from the APK at filePath, and a
        // non-null result is cached. If loading yields null, null is returned and nothing is
        // cached.
        Drawable icon = null;
        if (iconRef != null) {
            icon = iconRef.get();
        }
        if (icon == null) {
            icon = IconLoader.loadIcon(context, filePath);
            if (icon != null) {
                iconRef = new SoftReference<Drawable>(icon);
            }
        }
        return icon;
    }

    public Drawable getCachedAppIcon() {
        if (iconRef == null) {
            return null;
        } else {
            return iconRef.get();
        }
    }

    public void setAppIcon(Drawable icon) {
        if (icon != null) {
            iconRef = new SoftReference<Drawable>(icon);
        }
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of the argument is set: with flag 0x14, hasFlag(0x14) is true
        // and hasFlag(0x18) is false.
        return (this.flag & flag) == flag;
    }

    public boolean hasOneOfFlags(int flags) {
        // True when any bit is shared: with flag 0x14, hasOneOfFlags(0x18) is true.
        return (flag & flags) > 0;
    }

    public boolean isAppInstalled() {
        return hasOneOfFlags(FLAG_INSTALLED | FLAG_OLD | FLAG_NEW);
    }

    public void refreshInstallStatus(Context context) {
        // The three install bits are cleared first so an earlier result does not linger; the
        // broken and duplicate bits survive.
        flag = flag & ~(FLAG_OLD | FLAG_INSTALLED | FLAG_NEW);
        
        
        // Comparing current with installed
        try {
            PackageManager packageManager = PackageManagerUtil.getPackageManager(context);
            if (packageManager != null) {
                PackageInfo info = packageManager.getPackageInfo(pkgName, 0);
                // Example: a file with versionCode 5 and installed version 7 gets FLAG_OLD, an
                // equal version gets FLAG_INSTALLED and a higher one FLAG_NEW. A package that is
                // not installed throws NameNotFoundException and leaves all three bits clear.
                if (info != null) {
                    if (versionCode < info.versionCode) {
                        flag |= FLAG_OLD;
                    } else if (versionCode == info.versionCode) {
                        flag |= FLAG_INSTALLED;
                    } else {
                        flag |= FLAG_NEW;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
    }

    private ApkFileItem(Parcel dest) {
        super(dest);
        // Reads in exactly the order writeToParcel writes; the boolean travels as an int, with
        // non-zero meaning true.
        flag = dest.readInt();
        isUselessApk = (dest.readInt() != 0);
        versionCode = dest.readInt();
        versionName = dest.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        
        dest.writeInt(flag);
        dest.writeInt(isUselessApk ? 1 : 0);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ApkFileItem> CREATOR = new Parcelable.Creator<ApkFileItem>() {
        @Override
        public ApkFileItem createFromParcel(Parcel in) {
            return new ApkFileItem(in);
        }

        @Override
        public ApkFileItem[] newArray(int size) {
            return new ApkFileItem[size];
        }
    };
}
