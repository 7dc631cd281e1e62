/*
 * Stand-in for MesaLink's JNI layer (libmesalink-jni, a native library that this machine lacks).
 */
package com.baidu.safehttp.mesalink.jni;

/**
 * Library-wide calls of the native TLS layer.
 */
public final class MesaLinkSSL {

    private MesaLinkSSL() {
    }

    /**
     * The text for a native error code.
     */
    public static String getErrorString(int err) {
        return "MesaLink error " + err + " (libmesalink-jni is not loaded)";
    }
}
