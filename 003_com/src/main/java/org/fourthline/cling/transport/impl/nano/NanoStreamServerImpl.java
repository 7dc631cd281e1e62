package org.fourthline.cling.transport.impl.nano;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

import org.jupnp.transport.Router;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.StreamServer;

/**
 * The UPnP stack's HTTP server on NanoHTTPD: a {@link SimpleWebServer} on the configured port that
 * hands every request to the router.
 */
public class NanoStreamServerImpl implements StreamServer<NanoStreamServerConfigurationImpl> {

    private static final String TAG = "NanoStreamServerImpl";

    private final NanoStreamServerConfigurationImpl configuration;
    private SimpleWebServer server;

    public NanoStreamServerImpl(NanoStreamServerConfigurationImpl configuration) {
        this.configuration = configuration;
    }

    /**
     * Starts the server for the given bind address. When the configured port is already taken (a
     * second UPnP stack in this process or on this device), a free port is used instead; the
     * device descriptions carry whichever port is listening.
     */
    @Override
    public synchronized void init(InetAddress bindAddress, Router router) throws InitializationException {
        try {
            server = start(bindAddress, router, configuration.getListenPort());
        } catch (IOException e) {
            Log.w(TAG, "port " + configuration.getListenPort() + " not available (" + e + "), using a free port");
            try {
                server = start(bindAddress, router, 0);
            } catch (IOException e2) {
                throw new InitializationException("Could not start the HTTP server: " + e2, e2);
            }
        }
    }

    private static SimpleWebServer start(InetAddress bindAddress, Router router, int port) throws IOException {
        SimpleWebServer webServer = new SimpleWebServer(bindAddress, port);
        webServer.setRouter(router);
        webServer.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return webServer;
    }

    @Override
    public synchronized int getPort() {
        return server == null ? configuration.getListenPort() : server.getListeningPort();
    }

    @Override
    public synchronized void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Override
    public NanoStreamServerConfigurationImpl getConfiguration() {
        return configuration;
    }

    /**
     * NanoHTTPD runs its own accept thread, started by init, so there is nothing to run here.
     */
    @Override
    public void run() {
    }
}
