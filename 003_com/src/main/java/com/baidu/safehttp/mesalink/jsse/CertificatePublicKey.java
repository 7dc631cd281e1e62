package com.baidu.safehttp.mesalink.jsse;

import java.security.PublicKey;

/**
 * The public key of a session certificate. The native session gives no key material, so the
 * encoding is the certificate's own (empty) encoding.
 */
final class CertificatePublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private final transient MesaSSLSession.SessionCertificate certificate;

    CertificatePublicKey(MesaSSLSession.SessionCertificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String getAlgorithm() {
        return "UNKNOWN";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        return certificate.getEncoded();
    }
}
