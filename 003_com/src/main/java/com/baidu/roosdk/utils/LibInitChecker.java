package com.baidu.roosdk.utils;

import android.content.Context;

import com.baidu.common.process.ProcessUtil;

/**
 * Tells whether this process is the one where the player's native libraries are set up.
 */
public final class LibInitChecker {

    private LibInitChecker() {
    }

    /**
     * True in the app's main process, where the player activity runs; the other processes (the
     * DLNA service's ":remote", ":daemon") do not load the player.
     */
    public static boolean isInit(Context context) {
        ProcessUtil.init(context);
        return ProcessUtil.isUIProcess();
    }
}
