/*
 * Keeps a fixed table of six TLS cipher suites, keyed by their standard names, and hands out those
 * names as one array. The static fields build each suite, the static block registers them in the
 * map, and the name array is then taken from the map's key set, so the array matches the map's
 * contents.
 */
package com.baidu.safehttp.mesalink.jsse;

import java.util.HashMap;
import java.util.Map;

final class CipherSuites {
    private static final Map<String, CipherSuite> cipherSuitesByName = new HashMap<>();
    private static final CipherSuite ecdheRsaAes128GcmSha256 =
        new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "ECDHE-RSA-AES128-GCM-SHA256");
    private static final CipherSuite ecdheRsaAes256GcmSha384 =
        new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "ECDHE-RSA-AES256-GCM-SHA384");


    private static final CipherSuite ecdheEcdsaAes128GcmSha256 =
        new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "ECDHE-ECDSA-AES128-GCM-SHA256");
    private static final CipherSuite ecdheEcdsaAes256GcmSha384 =
        new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "ECDHE-ECDSA-AES256-GCM-SHA384");
    private static final CipherSuite ecdheRsaChacha20Poly1305 =
        new CipherSuite("TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256", "ECDHE-RSA-CHACHA20-POLY1305");
    private static final CipherSuite ecdheEcdsaChacha20Poly1305 =
        new CipherSuite("TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
            "ECDHE-ECDSA-CHACHA20-POLY1305");

    /**
     * Filled once in the static block after every suite is in the map; HashMap iteration order
     * decides the element order, not the order of the declarations above.
     */
    private static final String[] cipherSuiteNames;
    static {
        cipherSuitesByName.put(ecdheRsaAes128GcmSha256.standardName, ecdheRsaAes128GcmSha256);
        cipherSuitesByName.put(ecdheRsaAes256GcmSha384.standardName, ecdheRsaAes256GcmSha384);
        cipherSuitesByName.put(ecdheEcdsaAes128GcmSha256.standardName, ecdheEcdsaAes128GcmSha256);
        cipherSuitesByName.put(ecdheEcdsaAes256GcmSha384.standardName, ecdheEcdsaAes256GcmSha384);
        cipherSuitesByName.put(ecdheRsaChacha20Poly1305.standardName, ecdheRsaChacha20Poly1305);
        cipherSuitesByName.put(ecdheEcdsaChacha20Poly1305.standardName, ecdheEcdsaChacha20Poly1305);
        cipherSuiteNames = cipherSuitesByName.keySet().toArray(new String[0]);
    }

    static String[] getCipherSuiteNames() {
        // The same array instance is returned on every call, so a caller that writes into it
        // changes what every later caller sees.
        return cipherSuiteNames;
    }
}
