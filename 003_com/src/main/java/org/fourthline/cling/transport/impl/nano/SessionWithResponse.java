package org.fourthline.cling.transport.impl.nano;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A NanoHTTPD session that also carries the response, so the UPnP stream that answers the request
 * on another thread can hand it back to the waiting server thread.
 */
public class SessionWithResponse implements NanoHTTPD.IHTTPSession {

    private final NanoHTTPD.IHTTPSession session;
    private volatile NanoHTTPD.Response response;

    public SessionWithResponse(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    /**
     * The response set by the stream, or null while there is none.
     */
    public NanoHTTPD.Response getResponse() {
        return response;
    }

    public void setResponse(NanoHTTPD.Response response) {
        this.response = response;
    }

    @Override
    public void execute() throws IOException {
        session.execute();
    }

    @Override
    public NanoHTTPD.CookieHandler getCookies() {
        return session.getCookies();
    }

    @Override
    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    @Override
    public InputStream getInputStream() {
        return session.getInputStream();
    }

    @Override
    public NanoHTTPD.Method getMethod() {
        return session.getMethod();
    }

    @Override
    @SuppressWarnings("deprecation")
    public Map<String, String> getParms() {
        return session.getParms();
    }

    @Override
    public Map<String, List<String>> getParameters() {
        return session.getParameters();
    }

    @Override
    public String getQueryParameterString() {
        return session.getQueryParameterString();
    }

    @Override
    public String getUri() {
        return session.getUri();
    }

    @Override
    public void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
        session.parseBody(files);
    }

    @Override
    public String getRemoteIpAddress() {
        return session.getRemoteIpAddress();
    }

    @Override
    public String getRemoteHostName() {
        return session.getRemoteHostName();
    }
}
