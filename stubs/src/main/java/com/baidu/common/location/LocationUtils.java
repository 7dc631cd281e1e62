/*
 * Stand-in for com.baidu.common.location.LocationUtils, the helper that starts the maker's
 * location SDK for the reports (neither is in the tree nor served). Device location needs that
 * SDK and its server, so initLocation only keeps the context.
 */
package com.baidu.common.location;

import android.content.Context;

/**
 * Location start-up for the report helpers.
 */
public final class LocationUtils {

    private static volatile Context sContext;

    private LocationUtils() {
    }

    /**
     * Starts locating the device for the reports. The stand-in has no location SDK; it keeps the
     * application context and returns.
     */
    public static void initLocation(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }
}
