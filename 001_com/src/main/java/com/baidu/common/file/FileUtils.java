package com.baidu.common.file;

import java.io.Closeable;

/**
 * File helpers of the plug-in.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Closes c, ignoring null and any failure.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // Nothing to do: the stream is given up either way.
        }
    }
}
