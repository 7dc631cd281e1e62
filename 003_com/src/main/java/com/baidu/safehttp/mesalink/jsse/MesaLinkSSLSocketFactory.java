/*
 * Hands out one MesaLinkSSLSocketFactoryImpl per protocol string, made with setProtocol on the
 * first request and reused afterwards.
 */
package com.baidu.safehttp.mesalink.jsse;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * MesaLink支持通信的工厂类
 */
public final class MesaLinkSSLSocketFactory {

    /**
     * 对应支持的通信协议版本
     */
    private static final HashMap<String, SSLSocketFactory> instances = new HashMap<String, SSLSocketFactory>();

    /**
     * 同步的获取对应协议版本通信工厂实例，提高效率
     * @param protocol
     * @return factory
     */
    public static synchronized SSLSocketFactory getInstance(String protocol) {

        // Because the whole method is synchronized, two threads asking for the same protocol get
        // the same instance. A null protocol works as a HashMap key and is cached too.
        SSLSocketFactory factory = instances.get(protocol);
        if (factory == null) {
            factory = new MesaLinkSSLSocketFactoryImpl();
            ((MesaLinkSSLSocketFactoryImpl)factory).setProtocol(protocol);
            instances.put(protocol, factory);
        }
        return factory;
    }
}
