package com.baidu.tvshield.trash;

import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;

import java.io.File;
import java.nio.file.Files;

/**
 * Deletes trash files and folders, telling a CleanCallback about every file it removes.
 */
public final class FileDeleter {
    private static final boolean debugEnabled = DebugConfig.enabled;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private FileDeleter() {
    }

    /**
     * Told about each file or folder that a delete removes.
     */
    public interface CleanCallback<T extends CleanableItem> {
        /**
         * Called after path was deleted; size is the bytes it held (0 for a folder).
         */
        void onFileDeleted(String path, long size);
    }

    /**
     * Deletes file, or folder with all it holds. Symbolic links are removed, not followed.
     */
    public static void delete(File file, CleanCallback<? extends CleanableItem> callback) {
        if (file == null || !file.exists() && !Files.isSymbolicLink(file.toPath())) {
            return;
        }
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, callback);
                }
            }
        }
        long size = file.isDirectory() ? 0 : file.length();
        if (file.delete()) {
            if (callback != null) {
                callback.onFileDeleted(file.getPath(), size);
            }
        } else if (debugEnabled) {
            Logger.debug("FileDeleter", "could not delete " + file);
        }
    }

    /**
     * Deletes the files under file (or file itself) that were last modified more than days days
     * ago; folders stay.
     */
    public static void deleteOutdatedFiles(File file, int days, CleanCallback<? extends CleanableItem> callback) {
        if (file == null || !file.exists() || Files.isSymbolicLink(file.toPath())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteOutdatedFiles(child, days, callback);
                }
            }
            return;
        }
        if (System.currentTimeMillis() - file.lastModified() > days * DAY_MS) {
            delete(file, callback);
        }
    }
}
