package com.baidu.adb;

import java.io.IOException;

/**
 * One stream to an ADB daemon service, on adblib's AdbStream.
 */
public class AdbStream {

    private final com.tananaev.adblib.AdbStream stream;

    AdbStream(com.tananaev.adblib.AdbStream stream) {
        this.stream = stream;
    }

    /**
     * The next data the service sent; throws IOException once the stream is closed.
     */
    public byte[] read() throws InterruptedException, IOException {
        return stream.read();
    }
}
