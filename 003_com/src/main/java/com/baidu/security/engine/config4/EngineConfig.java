/*
 * Keeps the latest engine version string in a private shared-preferences file named
 * "bde_engine_config". The constructor opens the file once and both methods use that same handle,
 * so a version saved with saveLatestVersion is what getLatestVersion reads back later.
 */
package com.baidu.security.engine.config4;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.security.util.SharedPreferencesCompat;

public class EngineConfig {
    private Context context;
    private SharedPreferences prefs;
    public EngineConfig(Context c) {
        context = c;
        prefs = context.getSharedPreferences("bde_engine_config", Context.MODE_PRIVATE);
    }

    public void saveLatestVersion(String latestVersion) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("latest_bde_version", latestVersion);
        // The compat helper applies or commits the edit; until that runs, getLatestVersion still
        // returns the old value or the default.
        SharedPreferencesCompat.applyOrCommit(edit);
    }

    public String getLatestVersion(String defaultVersion) {
        return prefs.getString("latest_bde_version", defaultVersion);
    }
}
