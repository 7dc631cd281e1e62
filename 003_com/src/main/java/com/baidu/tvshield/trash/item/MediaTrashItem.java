/*
 * Represents one image, video, audio or apk file found as trash, with metadata such as title,
 * times, author, album and duration. Type 128 goes through the inherited file deletion. Types 256,
 * 512 and 1024 first remove the matching row from the external MediaStore table by its DATA path,
 * then delete the file itself. In a parcel, the metadata follows the TrashItem fields, in the
 * order the private constructor reads it.
 */
package com.baidu.tvshield.trash.item;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.tvshield.trash.CleanableItem;
import com.baidu.tvshield.trash.FileDeleter;
import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;

import java.io.File;
import java.io.Serializable;

public class MediaTrashItem extends TrashItem implements Serializable {
    /**
     * Fixed once when the class loads, so a later change to DebugConfig.enabled does not switch
     * this class's logging on or off.
     */
    private static final boolean logEnabled = DebugConfig.enabled;
	
	public String title;
    public long addedTime;
    public long lastModifyTime;
    public String author;
    public String album;
    public long duration;

    public MediaTrashItem(int trashType) {
        super(trashType);
    }

    private MediaTrashItem(Parcel in) {
        super(in);
        title = in.readString();
        addedTime = in.readLong();
        lastModifyTime = in.readLong();
        author = in.readString();
        album = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeLong(addedTime);
        dest.writeLong(lastModifyTime);
        dest.writeString(author);
        dest.writeString(album);
        dest.writeLong(duration);
    }

    @Override
    public void clean(Context context, FileDeleter.CleanCallback<? extends CleanableItem> listener) {
        // 128: apk file trash, cleaned as a plain file
        if (trashType == 128) {
            super.clean(context, listener);
        } else {
            String path = filePath;
            // A null or empty path returns without touching MediaStore or the disk.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            int type = trashType;
            Uri uri = getContentUri(type);
            if (logEnabled) Logger.debug("MediaFileHelper", "uri=" + uri);
            if (logEnabled) Logger.debug("MediaFileHelper", "TrashType=" + type + ", remove path=" + path);
            // A type other than 256, 512 or 1024 matches no case, so nothing is deleted. Unlike
            // the type 128 branch, none of these branches resets size to 0.
            switch (type) {
            case 1024:
                // The path is bound as a selection argument rather than joined into the query, so
                // quotes inside a path need no escaping.
                context.getContentResolver().delete(uri, MediaStore.Images.Media.DATA + "=?", new String[] {path});
                deleteFile(path);
                break;
            case 512:
                context.getContentResolver().delete(uri, MediaStore.Video.Media.DATA + "=?", new String[] {path});
                deleteFile(path);
                break;
            case 256:
                context.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", new String[] {path});
                deleteFile(path);
                break;
            }
        }
    }

    /**
     * Maps a trash type to the external-volume content URI of its MediaStore table; for example,
     * 512 gives the Video table URI. Any other type gives null.
     */
    private Uri getContentUri(int type) {
        Uri uri = null;
        switch (type) {
            case 256: // audio
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
            case 512: // video
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
            case 1024: // image
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
        }
        return uri;
    }

    private void deleteFile(String path) {
        if (logEnabled) Logger.debug("MediaFileHelper", "verifyDelete:" + path);
        File file = new File(path);
        // Existence is checked before deleting, and a false result from delete is only logged, so
        // the caller never learns that it failed.
        if (file.exists()) {
            boolean result = file.delete();
            if (logEnabled) Logger.debug("MediaFileHelper", "verifyDelete:File Existed, delete result=" + result);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MediaTrashItem> CREATOR = new Parcelable.Creator<MediaTrashItem>() {
        @Override
        public MediaTrashItem createFromParcel(Parcel source) {
            return new MediaTrashItem(source);
        }

        @Override
        public MediaTrashItem[] newArray(int size) {
            return new MediaTrashItem[size];
        }
    };
}
