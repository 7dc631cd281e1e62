package com.baidu.roosdk.server.udp;

import android.content.Context;

/**
 * How the phone finds this TV on the LAN: the ports it reaches the TV on. The phone probes the
 * video command port with a ping (command 0), which the video command service answers.
 */
public class UdpDiscoveryServer {

    private static final UdpDiscoveryServer INSTANCE = new UdpDiscoveryServer();

    /**
     * The ports the app serves: video commands 51541, voice commands 51542, HTTP API 51536.
     */
    public final Config defaultConfig = new Config(51541, 51542, 51536);

    private Context context;
    private Config config;

    private UdpDiscoveryServer() {
    }

    public static UdpDiscoveryServer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void configure(Config config) {
        this.config = config;
    }

    /**
     * The ports of one discovery configuration.
     */
    public static class Config {
        public final int videoPort;
        public final int audioPort;
        public final int httpPort;

        public Config(int videoPort, int audioPort, int httpPort) {
            this.videoPort = videoPort;
            this.audioPort = audioPort;
            this.httpPort = httpPort;
        }
    }
}
