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
        super(host == null ? null : host.getHostAddress(), port);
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
                // The stream may call notifyAll before this wait starts, so the wait is skipped
                // when a response is already present. A null response after the timeout falls
                // back to NanoHTTPD's default serve().
                if (delayedSession.getResponse() == null)
                    delayedSession.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                // Stop instead of serving a fallback: this answer closes the connection, so the
                // interrupted thread leaves NanoHTTPD's keep-alive loop.
                Response stopped = newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "");
                stopped.closeConnection(true);
                return stopped;
            }
        }

        Response r = delayedSession.getResponse();
        if(r == null)
            return super.serve(session);

        return r;
    }
}
