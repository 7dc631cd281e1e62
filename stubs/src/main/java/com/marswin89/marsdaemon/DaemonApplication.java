/*
 * Stand-in for MarsDaemon's Application base (see DaemonConfigurations). It gives the subclass its
 * hooks; the native keep-alive itself is a device feature that does not run here.
 */
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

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
}
