/*
 * True only when external storage is in the mounted read-write state.
 */
package com.baidu.security.util;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
