/*
 * Stand-in for the maker's mobile statistics SDK (see MtjConfig). Its server is not reachable, so
 * the events are written to the log under the tag "StatService" instead of being uploaded.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Statistics events and their settings. */
public final class StatService {

    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void setForTv(Context context, boolean forTv) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void autoTrace(Context context, boolean autoTrace, boolean autoTraceWebView) {
    }

    public static void setFeedTrack(MtjConfig.FeedTrackStrategy strategy) {
    }

    public static void setUserId(Context context, String userId) {
    }

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
        Log.i(TAG, eventId + " " + label + " " + count + " " + attributes);
    }
}
