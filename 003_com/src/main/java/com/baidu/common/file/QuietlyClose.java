package com.baidu.common.file;

import java.io.Closeable;

/**
 * Closes a stream, reader, socket or cursor and ignores null and any exception from close.
 */
public final class QuietlyClose {

    private QuietlyClose() {
    }

    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do: the resource is given up either way
        }
    }

    public static void close(Closeable closeable) {
        close((AutoCloseable) closeable);
    }
}
