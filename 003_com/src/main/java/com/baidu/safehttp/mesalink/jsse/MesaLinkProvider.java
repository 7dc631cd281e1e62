/*
 * A JCA security provider with a fixed name, version 1.0, an empty info string and no registered
 * services.
 */
package com.baidu.safehttp.mesalink.jsse;

import java.security.Provider;

public final class MesaLinkProvider extends Provider {

    public MesaLinkProvider() {
        super("GMSCore_OpenSSL", 1.0, "");
    }
}
