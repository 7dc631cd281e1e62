/*
 * Stores the ACS engine settings in the private preferences file "acs_engine_config": the library
 * path and its backup, the library version and version name, and the engine and library versions
 * recorded for the current scan. Each setter writes one key through applyOrCommit, and each getter
 * returns a fixed default when its key is unset. The static fields give a shared private directory
 * name and debug flags.
 */
package com.baidu.security.engine.acs.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.security.config.SecurityFlags;
import com.baidu.security.util.SharedPreferencesCompat;

import java.io.File;

public class EngineConfig {
    /**
     * Log tag of the engines.
     */
    public static final String TAG = SecurityFlags.TAG;
    /**
     * Build-time debug switch of the engines.
     */
    public static final boolean DEBUG = SecurityFlags.DEBUG;
    /**
     * Used here and by AcsEngine.initialize to locate the default init.tgs file; it is public and
     * not final, so changing it moves the default in both places.
     */
    public static String sdkDirName = "avpSdkDir";
    public static boolean debugEnabled = SecurityFlags.debug;

    private SharedPreferences prefs;
    private Context context;

    /**
     * The context must be non-null; the preferences are opened once and reused by every accessor.
     */
    public EngineConfig(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("acs_engine_config", Context.MODE_PRIVATE);
    }

    public void setCurrentScanLocalEngineVersion(String currentScanLocalEngineVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_scan_local_engine_version", currentScanLocalEngineVersion);
        // Each setter saves its key on its own, so setting two values makes two separate writes.
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setCurrentScanLocalLibVersionName(String currentScanLocalLibVersionName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_scan_local_lib_version_name", currentScanLocalLibVersionName);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setLocalLibPath(String localLibPath) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("local_lib_path", localLibPath);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * Returns "1" when no library version has been saved.
     */
    public String getLocalLibVersion() {
        return prefs.getString("local_lib_version", "1");
    }

    public void setLocalLibPathBackup(String localLibPathBackup) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("local_lib_path_backup", localLibPathBackup);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public String getLocalLibPathBackup() {
        return prefs.getString("local_lib_path_backup", "");
    }

    public void setLocalLibVersionName(String localLibVersionName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("local_lib_version_name", localLibVersionName);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setLocalLibVersion(String localLibVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("local_lib_version", localLibVersion);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public String getCurrentScanLocalEngineVersion() {
        return prefs.getString("current_scan_local_engine_version", "");
    }

    public String getCurrentScanLocalLibVersionName() {
        return prefs.getString("current_scan_local_lib_version_name", "");
    }

    /**
     * The default path is rebuilt on every call; Context.getDir creates the directory if it is
     * missing.
     */
    public String getLocalLibPath() {
        File file = new File(context.getDir(sdkDirName, Context.MODE_PRIVATE), "init.tgs");
        return prefs.getString("local_lib_path", file.getAbsolutePath());
    }

    public String getLocalLibVersionName() {
        // Falls back to a built-in version name when none has been saved.
        return prefs.getString("local_lib_version_name", "20170316006");
    }
}
