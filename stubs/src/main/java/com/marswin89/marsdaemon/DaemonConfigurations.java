/*
 * Stand-in for MarsDaemon (not served by Maven Central), the keep-alive library that restarts an
 * app's processes when the system kills them. It needs native code on a device; here it only holds
 * what the app configures.
 */
package com.marswin89.marsdaemon;

/**
 * The two processes (persistent and assistant) that keep each other alive.
 */
public class DaemonConfigurations {

    public final DaemonConfiguration PERSISTENT_CONFIG;
    public final DaemonConfiguration DAEMON_ASSISTANT_CONFIG;
    public final DaemonListener LISTENER;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig, DaemonListener listener) {
        this.PERSISTENT_CONFIG = persistentConfig;
        this.DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
        this.LISTENER = listener;
    }

    /** One kept-alive process: its name, and the service and receiver that run in it. */
    public static class DaemonConfiguration {
        public final String PROCESS_NAME;
        public final String SERVICE_NAME;
        public final String RECEIVER_NAME;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.PROCESS_NAME = processName;
            this.SERVICE_NAME = serviceName;
            this.RECEIVER_NAME = receiverName;
        }
    }

    /** Told when the daemon starts. */
    public interface DaemonListener {
        void onPersistentStart(android.content.Context context);

        void onDaemonAssistantStart(android.content.Context context);

        void onWatchDaemonDaed();
    }
}
