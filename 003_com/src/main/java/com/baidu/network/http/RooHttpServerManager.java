/*
 * Owns one HTTP server and the shared UdpService singleton. init starts the HTTP server and then
 * the UDP service, and registerUdp adds listeners to that same UDP service.
 */
package com.baidu.network.http;

import android.content.Context;

import com.baidu.network.udp.listener.UdpListener;
import com.baidu.network.udp.UdpService;

import java.io.IOException;

public enum RooHttpServerManager {

    INSTANCE;

    private final UdpService udpService = UdpService.getInstance();
    private final RooHttpServer rooHttpServer = new RooHttpServer();

    public void init(Context context) {
        try {
            rooHttpServer.setContext(context);
            rooHttpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.udpService.start(context);
    }

    public void registerUdp(UdpListener listener) {
        udpService.registerListener(listener);
    }

    public UdpService getUdpService() {
        return udpService;
    }

}
