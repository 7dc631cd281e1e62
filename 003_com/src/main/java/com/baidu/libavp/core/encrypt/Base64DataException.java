package com.baidu.libavp.core.encrypt;

import java.io.IOException;

/**
 * Exception thrown when encoded data is corrupted.
 */
public class Base64DataException extends IOException {

    /**
     * Fixed serial version, so serialized instances keep matching this class definition.
     */
    private static final long serialVersionUID = -883353630120955238L;

    /**
     * Create a new exception with the given detail message.
     */
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
