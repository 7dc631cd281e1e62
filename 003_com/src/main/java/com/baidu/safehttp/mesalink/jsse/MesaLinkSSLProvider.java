package com.baidu.safehttp.mesalink.jsse;

import java.security.Provider;

/**
 * The JSSE provider that SafeHttp puts first for the App: TLS contexts come from MesaLink.
 */
public final class MesaLinkSSLProvider extends Provider {

    public MesaLinkSSLProvider() {
        super("MesaLinkSSLProvider", 1.0d, "SafeHttp JSSE provider");
        put("SSLContext.TLS", "com.baidu.safehttp.mesalink.jsse.MesaLinkSSLContextImpl");
        put("SSLContext.TLSv1.2", "com.baidu.safehttp.mesalink.jsse.MesaLinkSSLContextImpl");
        put("SSLContext.Default", "com.baidu.safehttp.mesalink.jsse.MesaLinkSSLContextImpl");
    }
}
