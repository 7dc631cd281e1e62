/*
 * Stand-in for the maker's mobile statistics SDK (not served; its server is not reachable here).
 */
package com.baidu.mobstat;

/** Settings of the statistics SDK. */
public final class MtjConfig {

    private MtjConfig() {
    }

    /** Whether the SDK tracks the feed pages of the app. */
    public enum FeedTrackStrategy {
        TRACK_ALL,
        TRACK_SINGLE,
        TRACK_NONE
    }
}
