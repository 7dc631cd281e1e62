/*
 * Records timeouts, a POST body and headers, and copies them onto a DefaultConnection only when
 * execute runs, so settings may be given in any order before execute. Reading the stream or the
 * length, and closing, go straight to that delegate.
 */
package com.baidu.download.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ConnectionImpl implements HttpConnection {

    private final HttpConnection delegate;
    /**
     * -1 means unset. sendRequest applies only values above zero, so otherwise the delegate keeps
     * its own defaults of 10000 read and 6000 connect.
     */
    private int readTimeout = -1;
    private int connectTimeout = -1;
    private String postBody = null;
    /**
     * A later setHeader call with the same key replaces the earlier value before anything is sent.
     */
    private Map<String, String> headers = new HashMap<>();

    private ConnectionImpl(String url) throws IOException {
        delegate = new DefaultConnection(url);
    }

    public static ConnectionImpl create(String url) throws IOException {
        return new ConnectionImpl(url);
    }

    @Override
    public InputStream getInputStream() {
        return delegate.getInputStream();
    }

    @Override
    public int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void setPostData(String data) {
        postBody = data;
    }

    @Override
    public int execute(int flag, String method) throws IOException {
        return sendRequest(delegate, flag, method);
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    @Override
    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    private int sendRequest(HttpConnection urlc, int flag, String method) throws IOException {
        if (readTimeout > 0) {
            urlc.setReadTimeout(readTimeout);
        }
        if (connectTimeout > 0) {
            urlc.setConnectTimeout(connectTimeout);
        }
        if (postBody != null) {
            urlc.setPostData(postBody);
        }
        // Headers are replayed in HashMap iteration order, which is unspecified.
        for (String key : headers.keySet()) {
            urlc.setHeader(key, headers.get(key));
        }
        return urlc.execute(flag, method);
    }
}
