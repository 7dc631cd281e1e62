package com.baidu.common.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's common preferences ("roo_common"), opened once per process by init.
 */
public enum SharedPreferenceUtil {

    INSTANCE;

    private SharedPreferences sharedPref;

    /**
     * Opens the preferences; later calls do nothing.
     */
    public void init(Context context) {
        synchronized (this) {
            if (sharedPref == null) {
                sharedPref = context.getSharedPreferences("roo_common", Context.MODE_PRIVATE);
            }
        }
    }
}
