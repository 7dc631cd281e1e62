/*
 * Registers a JSSE Provider, version 1.0, whose one service maps the SSLContext algorithm "Baidu"
 * to MesaLinkSSLContextImpl by class name.
 */
package com.baidu.safehttp.mesalink.jsse;

import java.io.Serializable;
import java.security.Provider;

/**
 * 处理特殊的sdk提供的ssl，供各接入方调用
 */
public final class MesaLinkSSLProviderForSDK extends Provider implements Serializable {

    public MesaLinkSSLProviderForSDK() {
        super("MesaLinkSSLProviderForSDK", 1.0d, "SafeHttp JSSE provider for SDK");
        put("SSLContext.Baidu", "com.baidu.safehttp.mesalink.jsse.MesaLinkSSLContextImpl");
    }
}
