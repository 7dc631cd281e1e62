package com.baidu.security.avp.api;

/**
 * Thrown by an engine for an operation its edition does not offer.
 */
public class AvpUnSupportException extends Exception {

    /**
     * Creates the exception with a message naming the operation.
     */
    public AvpUnSupportException(String message) {
        super(message);
    }
}
