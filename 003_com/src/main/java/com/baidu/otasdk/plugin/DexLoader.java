/*
 * Builds a class loader over a plugin apk and checks whether the plugin's factory class resolves,
 * which is how a plugin load is judged successful.
 */
package com.baidu.otasdk.plugin;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

public final class DexLoader {
    public static ClassLoader createDexClassLoader(Context context, ClassLoader parent, String dexPath) {
        File optimizedDir = context.getDir("dexs", 0);
        return new DexClassLoader(dexPath, optimizedDir.getAbsolutePath(), context.getApplicationInfo().nativeLibraryDir, parent);
    }

    public static boolean isOtaSdkLoaded() {
        try {
            // Resolution goes through the host loader, so this only succeeds after the plugin's
            // dex elements have been merged into it.
            Class.forName("com.baidu.stakelib.ota.OtaSdkFactory");
            return true;
        } catch (Exception e) {
            Log.e("saturn_ota", "DexLoad Error:" + e.toString());
            return false;
        }
    }
}
