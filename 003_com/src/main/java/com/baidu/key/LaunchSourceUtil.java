package com.baidu.key;

import android.content.Intent;

/**
 * Where a screen was launched from, by the partner keys that Manufacturer knows.
 */
public final class LaunchSourceUtil {

    private LaunchSourceUtil() {
    }

    /**
     * Launched by a partner's quick app, whose intent carries its key.
     */
    public static boolean isFromQuickApp(Intent intent) {
        return Manufacturer.isCooperatived(intent);
    }

    /**
     * Launched from anywhere else that Manufacturer accepts: a partner key or the launcher.
     */
    public static boolean isFromQuickOther(Intent intent) {
        return Manufacturer.isLegalIntent(intent);
    }
}
