package com.baidu.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel that the app's manifest gives as meta-data ROO_CHANNEL, and the
 * secondary channel as ROO_SECONDARY_CHANNEL.
 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * Returns "" when the manifest has no channel.
     */
    public static String getChannel(Context context) {
        return getChannel(context, "");
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = readMetaData(context, "ROO_CHANNEL");
        return channel == null || channel.isEmpty() ? defaultChannel : channel;
    }

    public static String getSecondaryChannel(Context context) {
        String channel = readMetaData(context, "ROO_SECONDARY_CHANNEL");
        return channel == null ? "" : channel;
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
