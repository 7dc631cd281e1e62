/*
 * Turns one NanoHTTPD session into a UPnP stream request, runs it through the stack's process
 * step, and hands a NanoHTTPD response back through the shared session object. run() copies the
 * method, URI, headers and body into a StreamRequestMessage, then builds a fixed-length OK, 404 or
 * internal-error response from the outcome. It stores that response on the session and wakes any
 * thread waiting on the session's monitor, while subclasses supply the Connection describing the
 * peer.
 */
package org.fourthline.cling.transport.impl.nano;

import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.model.message.Connection;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.spi.UpnpStream;
import org.jupnp.util.Exceptions;

public abstract class NanoHttpExchangeUpnpStream extends UpnpStream {

    private static final String TAG = "NanoHttpExchangeUpnp";
    /**
     * Shared with the thread that waits for the answer; run() writes the response here and
     * notifies on this object.
     */
    private SessionWithResponse session;

    /**
     * @param protocolFactory The protocol factory.
     * @param session The session that receives the response.
     */
    protected NanoHttpExchangeUpnpStream(ProtocolFactory protocolFactory, SessionWithResponse session) {
        super(protocolFactory);
        this.session = session;
    }

    public void run() {
        NanoHTTPD.Response response = null;

        try {
            StreamRequestMessage message =
                    new StreamRequestMessage(
                            UpnpRequest.Method.getByHttpName(session.getMethod().name()),
                            URI.create(session.getUri())
                    );
            // An HTTP method name the stack does not know maps to UNKNOWN, and the throw sends
            // control to the catch block, which answers with an internal error.
            if (message.getOperation().getMethod().equals(UpnpRequest.Method.UNKNOWN)) {
                Log.w(TAG, "Method not supported by UPnP stack: " + session.getMethod());
                throw new RuntimeException("Method not supported: " + session.getMethod());
            }

            message.getOperation().setHttpMinorVersion(1); // UPnP requires HTTP 1.1

            // createConnection is called once per run, before any header or body is copied.
            message.setConnection(createConnection());

            Map<String, List<String>> headers = new HashMap<String, List<String>>();
            Map<String, String> nanoHeaders = session.getHeaders();
            // Each header becomes a one-element list, and keys whose value is null are left out.
            for (String key : nanoHeaders.keySet()) {
                List<String> values = new ArrayList<String>();
                if (nanoHeaders.get(key) != null) {
                    values.add(nanoHeaders.get(key));
                    headers.put(key, values);
                }
            }

            // Headers
            message.setHeaders(new UpnpHeaders(headers));

            // Body, always byte[]
            byte[] bodyBytes = new byte[0];
            HashMap<String, String> files = new HashMap<String, String>();
            // The body is read from the "postData" entry of the filled map; a missing or empty
            // entry leaves bodyBytes empty, and getBytes uses the platform default charset.
            session.parseBody(files);
            String bodyString = files.get("postData");
            if (!TextUtils.isEmpty(bodyString))
                bodyBytes = bodyString.getBytes();
            // A non-empty body is stored as characters when the content type is missing or text,
            // and as raw bytes otherwise.
            if (bodyBytes.length > 0 && message.isContentTypeMissingOrText()) {
                message.setBodyCharacters(bodyBytes);
            } else if (bodyBytes.length > 0) {
                message.setBody(UpnpMessage.BodyType.BYTES, bodyBytes);
            } else {
                Log.i(TAG, "Request did not contain entity body");
            }

            // The actual UPnP stream processing is independent of the HTTP exchange,
            // now that we have copied all the information we need into an intermediate
            // read-only message.
            StreamResponseMessage responseMessage = process(message);

            // Status
            response = (NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "",
                    responseMessage != null ? responseMessage.getBodyString() : null));
            response.setChunkedTransfer(false);

            // Headers
            if (responseMessage != null) {
                UpnpHeaders headers1 = responseMessage.getHeaders();
                for (String key : headers1.keySet()) {
                    // Only the first value of each header is read, and only content-type is
                    // carried over to the response.
                    String value = headers1.get(key).get(0);
                    if ("content-type".compareToIgnoreCase(key) == 0) {
                        response.setMimeType(value);
                    }
                }
            } else {
                Log.w(TAG, "Sending HTTP response status: " + "404");
                // A null response message replaces the OK response with a body-less 404.
                response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html", null);
            }

            // The listener is told about the outcome even when it is null.
            responseSent(responseMessage);

        } catch (Throwable t) {
            // Log the exception and its cause, then answer with an internal server error
            Log.w(TAG, "Exception occured during UPnP stream processing: " + t);
            Log.w(TAG, "Cause: " + Exceptions.unwrap(t), Exceptions.unwrap(t));

            response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/html", null);
            responseException(t);
        }

        // The response is stored before the notify, so a thread that wakes, or that checks before
        // waiting, finds it.
        session.setResponse(response);
        synchronized (session) {
            session.notifyAll();
        }
    }

    protected abstract Connection createConnection();
}
