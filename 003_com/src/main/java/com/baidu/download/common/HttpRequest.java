/*
 * Thin public wrapper that passes every call to one ConnectionImpl opened for a URL, so code
 * outside the http package can configure a request, execute it and read the response.
 */
package com.baidu.download.common;

import com.baidu.download.http.ConnectionImpl;

import java.io.IOException;
import java.io.InputStream;

public class HttpRequest {

    private final ConnectionImpl connection;

    private HttpRequest(String url) throws IOException {
        connection = ConnectionImpl.create(url);
    }

    public static HttpRequest create(String url) throws IOException {
        return new HttpRequest(url);
    }

    public InputStream getInputStream() {
        return connection.getInputStream();
    }

    public int getContentLength() {
        return connection.getContentLength();
    }

    public void close() {
        connection.close();
    }

    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    /**
     * Returns the HTTP status. The flag picks how the body is kept, and only flag 3 leaves a
     * stream for getInputStream to return afterwards.
     */
    public int execute(int flag, String method) throws IOException {
        return connection.execute(flag, method);
    }

    public void setHeader(String key, String value) {
        connection.setHeader(key, value);
    }

    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }
}
