package app.tiny.util.plugin;

import android.content.Context;
import android.text.TextUtils;

/**
 * Decides whether a plug-in may report its page view.
 */
public final class PluginChecker {

    private PluginChecker() {
    }

    /**
     * True when a context and the plug-in's name are given: a plug-in that the host has started
     * reports for itself; no other rule is known to this SDK.
     */
    public static boolean check(Context context, String pluginName) {
        return context != null && !TextUtils.isEmpty(pluginName);
    }
}
