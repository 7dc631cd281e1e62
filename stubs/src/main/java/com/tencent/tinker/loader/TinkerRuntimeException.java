/*
 * Stand-in for Tinker's runtime exception (com.tencent.tinker.loader.TinkerRuntimeException; Tinker
 * is not served by Maven Central).
 */
package com.tencent.tinker.loader;

/**
 * Thrown by Tinker for a wrong call.
 */
public class TinkerRuntimeException extends RuntimeException {

    public TinkerRuntimeException(String message) {
        super(message);
    }
}
