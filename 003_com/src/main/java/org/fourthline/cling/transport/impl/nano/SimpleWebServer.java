package org.fourthline.cling.transport.impl.nano;

import fi.iki.elonen.NanoHTTPD;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jupnp.model.message.Connection;
import org.jupnp.transport.Router;

/**
 * NanoHTTPD server that hands each request to the router and blocks until the UPnP stream supplies
 * a response.
 */
public class SimpleWebServer extends NanoHTTPD {
    private int port;
    private Router router;
    private InetAddress address;

    public SimpleWebServer(InetAddress host, int port) {
        super(port);
        this.port = port;
        this.address = host;
    }

    /**
     * This must be called before the first request, because serve() calls the router without
     * checking it.
     */
    public void setRouter(Router router) {
        this.router = router;
    }

    @Override
    public Response serve(IHTTPSession session) {
        final SessionWithResponse delayedSession = new SessionWithResponse(session);
        router.received(new NanoHttpExchangeUpnpStream(router.getProtocolFactory(), delayedSession) {
            @Override
            protected Connection createConnection() {
                return new Connection() {
                    @Override
                    public boolean isOpen() {
                        return true;
                    }

                    @Override
                    public InetAddress getRemoteAddress() {
                        InetAddress addr = null;
                        try {
                            // This resolves the peer's textual IP; if that fails, the exception is
                            // printed and null is returned.
                            addr = InetAddress.getByName(session.getRemoteIpAddress());
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }

                        return addr;
                    }

                    @Override
                    public InetAddress getLocalAddress() {
                        return address;
                    }
                };
            }
        });

        // Wait up to two seconds for the stream to deliver a response
        synchronized (delayedSession) {
            try {
                // The stream may call notifyAll before this wait starts, and then the full two
                // seconds pass. A null response after the timeout falls back to NanoHTTPD's
                // default serve().
                delayedSession.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Response r = delayedSession.getResponse();
        if(r == null)
            return super.serve(session);

        return r;
    }
}
