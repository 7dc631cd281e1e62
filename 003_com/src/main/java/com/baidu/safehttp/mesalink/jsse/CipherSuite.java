package com.baidu.safehttp.mesalink.jsse;

/**
 * One cipher suite under its standard TLS name and the dashed OpenSSL-style name that MesaLink
 * uses.
 */
final class CipherSuite {
    final String standardName;
    final String openSslName;

    CipherSuite(String standardName, String openSslName) {
        this.standardName = standardName;
        this.openSslName = openSslName;
    }

    @Override
    public String toString() {
        return standardName;
    }
}
