package app.tiny.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.tiny.util.log.Logger;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fallback channel facts of the installed package, as the suite's packages carry them: the channel
 * in an archive entry META-INF/cztchannel_&lt;channel&gt;, and the secondary channel (reported as
 * "ssp") in the manifest meta-data ROO_SECONDARY_CHANNEL.
 */
public final class ChannelInfo {

    private static final String TAG = "ChannelInfo";
    private static final String CHANNEL_ENTRY = "META-INF/cztchannel";
    private static String channel;

    private ChannelInfo() {
    }

    /**
     * The channel named by the package's archive; "" when it names none or cannot be read. A
     * channel once found is kept for the process.
     */
    public static synchronized String getChannel(Context context) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String found = "";
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        if (info != null && !TextUtils.isEmpty(info.sourceDir)) {
            try (ZipFile zip = new ZipFile(info.sourceDir)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // "META-INF/cztchannel_abc_1" gives the channel "abc_1".
                    if (name.startsWith(CHANNEL_ENTRY + "_")) {
                        found = name.substring(CHANNEL_ENTRY.length() + 1);
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.warn(TAG, e.toString());
            }
        }
        channel = found;
        return found;
    }

    /**
     * The secondary channel from the manifest meta-data ROO_SECONDARY_CHANNEL; "" when absent.
     */
    public static String getAppKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("ROO_SECONDARY_CHANNEL");
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            Logger.warn(TAG, e.toString());
            return "";
        }
    }
}
