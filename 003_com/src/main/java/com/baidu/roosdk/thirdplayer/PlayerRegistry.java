package com.baidu.roosdk.thirdplayer;

import android.content.Context;

import com.baidu.roosdk.server.udp.AudioUdpService;
import com.baidu.roosdk.server.udp.UdpDiscoveryServer;

/**
 * Holds what the partner-player launcher ({@link PlayerLaunchManager}) works with: the app
 * context, the endpoint that reports player states to the phone, and the discovery settings.
 */
public class PlayerRegistry {

    private static final PlayerRegistry INSTANCE = new PlayerRegistry();

    /**
     * Where player states go back to the phone; set after the UDP services are started.
     */
    public AudioUdpService endpoint;

    private UdpDiscoveryServer discoveryServer;

    private PlayerRegistry() {
    }

    public static PlayerRegistry getInstance() {
        return INSTANCE;
    }

    public void setDiscoveryServer(UdpDiscoveryServer discoveryServer) {
        this.discoveryServer = discoveryServer;
    }

    /**
     * Gives the launcher the app context it starts players and downloads with.
     */
    public void init(Context context) {
        PlayerLaunchManager.getInstance().setContext(context.getApplicationContext());
    }
}
