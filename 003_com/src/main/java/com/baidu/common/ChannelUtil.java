package com.baidu.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.rootv.ChannelReader;

/**
 * The distribution channel, as ChannelReader finds it in the installed package; the secondary
 * channel is the manifest's meta-data ROO_SECONDARY_CHANNEL.
 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * Returns "" when the package names no channel.
     */
    public static String getChannel(Context context) {
        return getChannel(context, "");
    }

    public static String getChannel(Context context, String defaultChannel) {
        return ChannelReader.getChannel(context, defaultChannel);
    }

    public static String getSecondaryChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("ROO_SECONDARY_CHANNEL");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
