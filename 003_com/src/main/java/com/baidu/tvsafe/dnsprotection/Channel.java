/*
 * Resolves the channel id, preferring the "channel" entry of the "plugin" inter-process storage
 * and falling back to ChannelUtil, then caches it for the process.
 */
package com.baidu.tvsafe.dnsprotection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.common.ChannelUtil;
import com.baidu.common.file.InterProcessStorage;

public final class Channel {
    private static String sChannelId;
    private static InterProcessStorage pluginStorage;

    private Channel() {
    }

    static String getChannel(Context context) {
        // Only a non-empty id is cached, so when both sources return empty the lookup is repeated
        // on the next call.
        if (TextUtils.isEmpty(sChannelId)) {
            //先从InterProcessStorage中取channelid
            String channelFromSharedP = getChannelFromSharedP(context);
            sChannelId = TextUtils.isEmpty(channelFromSharedP) ?
                    ChannelUtil.getChannel(context) : channelFromSharedP;
        }
        Log.e("Channel", "channelid:" + sChannelId);
        return sChannelId;
    }

    private static String getChannelFromSharedP(Context context) {
        pluginStorage = InterProcessStorage.newInstance(context, "plugin");
        return pluginStorage.get("channel", "");
    }

    public static boolean isSdk(Context context) {
        // Reads the storage afresh instead of sChannelId, so a channel that came only from
        // ChannelUtil never counts as sdk.
        return getChannelFromSharedP(context).contains("sdk_");
    }
}
