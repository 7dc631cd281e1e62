/*
 * Presents a peer TLS connection as an SSLSession that holds the peer host and port, a creation
 * time and a caller-managed attribute map. Nearly every accessor first refreshes the last-access
 * time. The peer certificate, cipher suite and protocol stay null until configureCertificate
 * copies them from a native session through a SessionCertificate. invalidate only logs a warning,
 * and isValid reports true at all times.
 */
package com.baidu.safehttp.mesalink.jsse;

import com.baidu.safehttp.mesalink.jni.MesaLinkSSLSession;

import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.auth.x500.X500Principal;
import javax.security.cert.X509Certificate;

import com.baidu.safehttp.log.Logger;

public final class MesaSSLSession implements SSLSession {

    /**
     * Hashtable synchronizes each call and throws NullPointerException for a null key or value, so
     * putValue(name, null) and getValue(null) both throw.
     */
    private final Hashtable<String, Object> attributes = new Hashtable<>();
    private final String peerHost;
    private final int peerPort;

    private final long creationTime;
    /**
     * Set only by a successful configureCertificate; later failed calls keep the earlier
     * certificate.
     */
    private Certificate peerCertificate;
    private String cipherSuite;
    private String protocol;

    public MesaSSLSession(String peerHost, int peerPort) {
        this.peerHost = peerHost;
        this.peerPort = peerPort;
        this.creationTime = System.currentTimeMillis();
        // Starts equal to creationTime so a session read before any other call reports no gap
        // between creation and last access.
        lastAccessedTime = creationTime;
    }

    private void updateLastAccessedTime() {
        lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * Refreshed by every accessor except getLastAccessedTime, invalidate and isValid;
     * configureCertificate does not touch it.
     */
    private long lastAccessedTime;

    @Override
    public int getApplicationBufferSize() {
        updateLastAccessedTime();
        return -1;
    }

    @Override
    public String getCipherSuite() {
        updateLastAccessedTime();
        return cipherSuite;
    }

    @Override
    public long getCreationTime() {
        updateLastAccessedTime();
        return creationTime;
    }

    @Override
    public byte[] getId() {
        updateLastAccessedTime();
        Logger.error("MesaLinkSSLSessionImpl", "unsupported method " + "getId");
        // Logs and returns null, so callers get no session identifier from this class.
        return null;
    }

    @Override
    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        updateLastAccessedTime();
        return null;
    }

    @Override
    public Principal getLocalPrincipal() {
        updateLastAccessedTime();
        return null;
    }

    @Override
    public int getPacketBufferSize() {
        updateLastAccessedTime();
        return -1;
    }

    @Override
    public X509Certificate[] getPeerCertificateChain() {
        Logger.debug("MesaLinkSSLSessionImpl", "getPeerCertificateChain");
        updateLastAccessedTime();
        return null;
    }

    @Override
    public Certificate[] getPeerCertificates() {
        Logger.debug("MesaLinkSSLSessionImpl", "getPeerCertificates");
        updateLastAccessedTime();
        // Always a one-element array; before a successful configureCertificate its single element
        // is null.
        return new Certificate[] {this.peerCertificate};
    }

    @Override
    public String getPeerHost() {
        updateLastAccessedTime();
        return peerHost;
    }

    @Override
    public int getPeerPort() {
        updateLastAccessedTime();
        return peerPort;
    }

    @Override
    public Principal getPeerPrincipal() {
        updateLastAccessedTime();
        return null;
    }

    @Override
    public String getProtocol() {
        updateLastAccessedTime();
        Logger.info("MesaLinkSSLSessionImpl", "getProtocol");
        return protocol;
    }

    @Override
    public SSLSessionContext getSessionContext() {
        updateLastAccessedTime();
        return null;
    }

    @Override
    public Object getValue(String name) {
        updateLastAccessedTime();
        return attributes.get(name);
    }

    @Override
    public String[] getValueNames() {
        updateLastAccessedTime();
        // Copies the current keys into a new array, so later putValue or removeValue calls do not
        // change an array already returned.
        return attributes.keySet().toArray(new String[0]);
    }

    @Override
    public void invalidate() {
        Logger.warn("MesaLinkSSLSessionImpl", "Unsupported operation " + "'invalidate()' invoked!");
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void putValue(String name, Object value) {
        updateLastAccessedTime();
        attributes.put(name, value);
    }

    @Override
    public void removeValue(String name) {
        updateLastAccessedTime();
        attributes.remove(name);
    }

    /**
     * Accepts the native data only when a subject was parsed and at least one alternative name was
     * read. For example, an empty subject DER leaves subjectPrincipal null, so nothing changes and
     * the log says whether an earlier certificate exists. On success the certificate, cipher suite
     * and protocol are replaced together.
     */
    void configureCertificate(MesaLinkSSLSession mesalinkSSLSession) {
        SessionCertificate sessionCertificate = new SessionCertificate(mesalinkSSLSession);
        if (sessionCertificate.subjectPrincipal == null
                || sessionCertificate.subjectAlternativeNames.isEmpty()) {
            if (peerCertificate == null)
                Logger.error("MesaLinkSSLSessionImpl", "configureCertificate failed");
            else Logger.info("MesaLinkSSLSessionImpl", "certificate already exists, ignore");
            return;
        }
        Logger.info("MesaLinkSSLSessionImpl", "configureCertificate success");
        peerCertificate = sessionCertificate;
        cipherSuite = sessionCertificate.cipherSuite;
        protocol = sessionCertificate.protocol;
    }

    // Leaf certificate built from the subject, SANs, cipher suite and protocol of a native session
    @SuppressWarnings("ComparableType")
    static class SessionCertificate extends java.security.cert.X509Certificate {

        /**
         * Stays null when the native subject DER is empty or cannot be parsed, which is the signal
         * configureCertificate checks.
         */
        private X500Principal subjectPrincipal = null;

        /**
         * Filled with GeneralNameEntry lists and handed out by getSubjectAlternativeNames as this
         * same collection.
         */
        private final Collection<List<?>> subjectAlternativeNames = new ArrayList<>();
        private String cipherSuite;
        private String protocol;

        private SessionCertificate(MesaLinkSSLSession mesalinkSSLSession) {
            // Each failure is caught and printed, leaving the fields set so far. A parse error
            // leaves the subject null, and an error after the names are read leaves cipherSuite
            // and protocol null while the certificate can still be accepted.
            try {

                byte[] derByteOfCertX509 = mesalinkSSLSession.getPeerSubjectDer();
                // An empty subject means no peer data; returning here keeps every field at its
                // default.
                if (derByteOfCertX509.length == 0) return;

                this.subjectPrincipal = new X500Principal(derByteOfCertX509);
                String[] nativeSAN = mesalinkSSLSession.getSubjectAltNames();
                // A null name array leaves the list empty, which configureCertificate then
                // rejects.
                if (nativeSAN != null)
                    for (String generalName : nativeSAN)
                        subjectAlternativeNames.add(new GeneralNameEntry(this, generalName));

                cipherSuite = mesalinkSSLSession.getCipherSuite();
                protocol = mesalinkSSLSession.getProtocol();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void checkValidity() {}

        @Override
        public void checkValidity(Date date) {}

        @Override
        public int getBasicConstraints() {
            return 0;
        }

        @Override
        public Set<String> getCriticalExtensionOIDs() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return new byte[0];
        }

        @Override
        public byte[] getExtensionValue(String oid) {
            return new byte[0];
        }

        @Override
        public Principal getIssuerDN() {
            return null;
        }

        @Override
        public boolean[] getIssuerUniqueID() {
            return new boolean[0];
        }

        @Override
        public boolean[] getKeyUsage() {
            return new boolean[0];
        }

        @Override
        public Set<String> getNonCriticalExtensionOIDs() {
            return null;
        }

        @Override
        public Date getNotAfter() {
            return null;
        }

        @Override
        public Date getNotBefore() {
            return null;
        }

        @Override
        public PublicKey getPublicKey() {
            // Builds a new wrapper around this certificate on each call instead of caching one.
            return new CertificatePublicKey(this);
        }

        @Override
        public BigInteger getSerialNumber() {
            return null;
        }

        @Override
        public String getSigAlgName() {
            return null;
        }

        @Override
        public byte[] getSigAlgParams() {
            return new byte[0];
        }

        @Override
        public String getSigAlgOID() {
            return null;
        }

        @Override
        public byte[] getSignature() {
            return new byte[0];
        }

        @Override
        public Collection<List<?>> getSubjectAlternativeNames() {
            return subjectAlternativeNames;
        }

        @Override
        public Principal getSubjectDN() {
            // Both subject getters return the same X500Principal parsed in the constructor.
            return subjectPrincipal;
        }

        @Override
        public boolean[] getSubjectUniqueID() {
            return new boolean[0];
        }

        @Override
        public X500Principal getSubjectX500Principal() {
            return subjectPrincipal;
        }

        @Override
        public byte[] getTBSCertificate() {
            return new byte[0];
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public boolean hasUnsupportedCriticalExtension() {
            return false;
        }

        @Override
        public String toString() {
            // Returns an empty string rather than a description of the subject or names.
            return "";
        }

        @Override
        public void verify(PublicKey key) {}

        @Override
        public void verify(PublicKey key, String sigProvider) {}
    }
}
