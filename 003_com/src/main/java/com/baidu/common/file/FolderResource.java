/*
 * Resets and locates named folders. A folder is created under the app's internal files directory,
 * and the same name is also resolved against the external storage root. Creating one first deletes
 * any existing internal folder of that name, and any external one of that name, then makes a fresh
 * empty internal folder. The two path getters only build strings and never touch the file system.
 * The internal path matches the one used for creation.
 */
package com.baidu.common.file;

import android.content.Context;
import android.os.Environment;

import com.baidu.common.log.BDLog;

import java.io.File;

public final class FolderResource {
    public static final String CAPTURE_CACHE_FOLDER = "RooCaptureCache";

    private FolderResource() {

    }

    /**
     * Stops at the first child that fails to delete and returns false, leaving the rest of the
     * tree and the directory in place. A null child list is skipped, and the final delete decides
     * the result.
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        // A directory can only be deleted once its children are gone, so empty it first.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String aChildren : children) {
                    File file = new File(fileOrDirectory, aChildren);
                    if (!deleteRecursively(file)) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Only the result of mkdirs is returned, and the deletions' results are ignored. If the old
     * internal folder could not be fully removed, it still exists, so mkdirs returns false.
     */
    public static boolean createInnerCacheDir(Context context, String tempFolder) {
        if (tempFolder == null || tempFolder.isEmpty()) {
            BDLog.i("FolderResource", "createInnerCacheDir dirPath is null or empty");
            return false;
        }
        String cacheCaptureFolderDir = context.getFilesDir().getAbsolutePath() + File.separator + tempFolder;
        File cacheCaptureFolder = new File(cacheCaptureFolderDir);

        if (cacheCaptureFolder.exists()) {
            BDLog.i("FolderResource", tempFolder + "is already create");
            deleteRecursively(cacheCaptureFolder);
        }
        // Any exception from external storage is logged and swallowed, so the internal folder is
        // still created.
        try {
            String externalStorageDirNameFolderDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + tempFolder;
            File externalStorageDirNameFolder = new File(externalStorageDirNameFolderDir);
            if (externalStorageDirNameFolder.exists()) {
                BDLog.i("FolderResource", tempFolder + "ExternalStorage is already create");
                deleteRecursively(externalStorageDirNameFolder);
            }
        } catch (Exception e) {
            BDLog.e("FolderResource", e.toString());
        }
        boolean result = cacheCaptureFolder.mkdirs();
        if (result) {
            BDLog.i("FolderResource", "create directory" + tempFolder + "success");
        } else {
            BDLog.i("FolderResource", "create directory" + tempFolder + "failed");
        }
        return result;

    }

    /**
     * The context is not used. A null or empty name gives an empty string rather than null.
     */
    public static String getExternalStorageFolderPath(Context context, String tempFolder) {
        if (tempFolder == null || tempFolder.isEmpty()) {
            return "";
        }
        String cacheCaptureFolderDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + tempFolder;
        return cacheCaptureFolderDir;

    }

    public static String getFolderPath(Context context, String tempFolder) {
        if (tempFolder == null || tempFolder.isEmpty()) {
            return "";
        }
        String cacheCaptureFolderDir = context.getFilesDir().getAbsolutePath() + File.separator + tempFolder;
        return cacheCaptureFolderDir;

    }
}
