/*
 * Stand-in for MarsDaemon's Application base (see DaemonConfigurations). It gives the subclass its
 * hooks; the native keep-alive itself is a device feature that does not run here.
 */
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Calls attachBaseContextByDaemon from attachBaseContext and reads the subclass's configuration.
 */
public abstract class DaemonApplication extends Application {

    private DaemonConfigurations configurations;

    /** The processes to keep alive. */
    protected abstract DaemonConfigurations getDaemonConfigurations();

    /** The subclass's own attachBaseContext work. */
    public void attachBaseContextByDaemon(Context base) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachBaseContextByDaemon(base);
        configurations = getDaemonConfigurations();
    }

    /**
     * Starts the keep-alive pair: the persistent service and the assistant service that the
     * configuration names, each in its own process, as the library brings them up. The native
     * watch that restarts one when the other dies does not run here.
     */
    public void startDaemon() {
        if (configurations == null) {
            return;
        }
        for (DaemonConfigurations.DaemonConfiguration config : new DaemonConfigurations.DaemonConfiguration[]{
                configurations.PERSISTENT_CONFIG, configurations.DAEMON_ASSISTANT_CONFIG}) {
            if (config != null && config.SERVICE_NAME != null) {
                startService(new Intent().setClassName(getPackageName(), config.SERVICE_NAME));
            }
        }
    }
}
