package com.baidu.libplfuse;

/**
 * A plug-in registered with the fuse: its version and its fuse state.
 */
public final class PluginState {

    private final String verName;
    private final String verCode;
    private final SharedPreferenceUtil prefs;

    public PluginState(String verName, String verCode, SharedPreferenceUtil prefs) {
        this.verName = verName;
        this.verCode = verCode;
        this.prefs = prefs;
    }

    public SharedPreferenceUtil getPrefs() {
        return prefs;
    }

    /**
     * The version name, as the crash reports name it ("pkg+version+java").
     */
    public String getVersion() {
        return verName;
    }
}
