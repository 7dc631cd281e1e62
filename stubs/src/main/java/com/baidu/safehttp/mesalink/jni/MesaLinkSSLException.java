/*
 * Stand-in for MesaLink's JNI layer (libmesalink-jni, a native library that this machine lacks).
 */
package com.baidu.safehttp.mesalink.jni;

/**
 * A failure of the native TLS layer, including its absence.
 */
public class MesaLinkSSLException extends RuntimeException {

    public MesaLinkSSLException(String message) {
        super(message);
    }
}
