/*
 * Holds one subject alternative name as a two-element list of type code then name, the shape
 * X509Certificate.getSubjectAlternativeNames expects for each entry.
 */
package com.baidu.safehttp.mesalink.jsse;

import java.util.ArrayList;

class GeneralNameEntry extends ArrayList<Object> {
    final MesaSSLSession.SessionCertificate certificate;
    final String name;

    GeneralNameEntry(MesaSSLSession.SessionCertificate certificate, String name) {
        this.certificate = certificate;
        this.name = name;
        // general name type 2 is dNSName
        this.add(0, 2);
        this.add(1, name);
    }
}
