package com.baidu.rootv.utils;

import com.baidu.roosdk.RooServer;
import com.baidu.rootv.RooApp;

/**
 * Work of the launcher screen when it comes to the front.
 */
public final class StartupHelper {

    private StartupHelper() {
    }

    /**
     * Makes sure the casting services run: the user opening the app is when they are needed, and
     * the system may have stopped them since the app started. RooServer ignores this until it is
     * initialised.
     */
    public static void start() {
        if (RooApp.getAppContext() != null) {
            RooServer.instance.start(RooApp.getAppContext());
        }
    }
}
