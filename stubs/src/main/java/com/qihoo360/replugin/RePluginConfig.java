/*
 * Stand-in for RePlugin (Qihoo 360's plug-in framework, not served by Maven Central): the host's
 * configuration.
 */
package com.qihoo360.replugin;

/**
 * Host configuration handed to RePlugin.App.attachBaseContext.
 */
public final class RePluginConfig {

    private boolean useHostClassIfNotFound;
    private RePluginEventCallbacks eventCallbacks;

    /**
     * Whether a class that a plug-in lacks may be loaded from the host.
     */
    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClass) {
        useHostClassIfNotFound = useHostClass;
        return this;
    }

    public boolean isUseHostClassIfNotFound() {
        return useHostClassIfNotFound;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks callbacks) {
        eventCallbacks = callbacks;
        return this;
    }

    public RePluginEventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
