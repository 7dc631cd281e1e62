package com.baidu.security.net.model;

/**
 * HTTP proxy host and port; a null host or a negative port means no proxy.
 */
public class ProxyInfo {

    private String host;
    private int port = -1;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
