package com.baidu.libavp.core.encrypt;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that does Base64 encoding on the data written to
 * it, writing the resulting data to another OutputStream.
 */
public class Base64OutputStream extends FilterOutputStream {

    private static byte[] EMPTY_BYTES = new byte[0];
    private final int flags;
    private byte[] buffer = null;
    private int bufferPos = 0;
    private final Base64Coder coder;

    /**
     * An OutputStream that performs Base64 encoding on the data written
     * to it, and sends the encoded data to another OutputStream.
     * 
     * @param out the OutputStream that the encoded data is written to
     * @param flags bit flags for controlling the encoder
     */
    public Base64OutputStream(OutputStream out, int flags) {
        this(out, flags, true);
    }

    /**
     * An OutputStream that performs Base64 encoding or decoding on the data
     * written to it, and sends the encoded or decoded data to another
     * OutputStream.
     * 
     * @param out the OutputStream that the encoded or decoded data is written
     *        to
     * @param flags bit flags for controlling the encoder or decoder
     * @param encode true to encode, false to decode
     * @see Base64OutputStream#Base64OutputStream(java.io.OutputStream, int)
     */
    public Base64OutputStream(OutputStream out, int flags, boolean encode) {
        super(out);
        this.flags = flags;
        if (encode) {
            coder = new Base64Encoder(flags, null);
        } else {
            coder = new Base64Decoder(flags, null);
        }
    }

    /**
     * Passes bytes gathered by write(int) to the coder before anything else, so output keeps the
     * order the bytes were written in.
     */
    private void flushBuffer() throws IOException {
        if (bufferPos > 0) {
            processBytes(buffer, 0, bufferPos, false);
            bufferPos = 0;
        }
    }

    /**
     * The order matters. Buffered single bytes go first, then an empty call with finish set makes
     * the coder emit its trailing output, and only then is the wrapped stream closed or flushed.
     */
    @Override
    public void close() throws IOException {
        IOException thrown = null;
        try {
            flushBuffer();
            processBytes(EMPTY_BYTES, 0, 0, true);
        } catch (IOException e) {
            thrown = e;
        }

        try {
            // flag 0x10 keeps the wrapped stream open; it is only flushed
            if ((flags & 0x10) == 0) {
                out.close();
            } else {
                out.flush();
            }
        } catch (IOException e) {
            if (thrown == null) {
                thrown = e;
            }
        }

        if (thrown != null) {
            throw thrown;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // A zero or negative length writes nothing and leaves buffered single bytes where they
        // are.
        if (len <= 0) {
            return;
        }

        // Earlier single-byte writes must reach the coder ahead of this array.
        flushBuffer();
        processBytes(b, off, len, false);
    }

    @Override
    public void write(int b) throws IOException {
        // The buffer is created on the first single-byte write, so streams written only with
        // arrays never allocate it.
        if (buffer == null) {
            buffer = new byte[1024];
        }
        // Once 1024 bytes are held, they are encoded or decoded before the new byte is stored.
        if (bufferPos >= buffer.length) {
            processBytes(buffer, 0, bufferPos, false);
            bufferPos = 0;
        }
        buffer[bufferPos++] = (byte) b;
    }

    /**
     * Ensures that, if necessary, the specified buffer is large
     * enough to hold the specified number of total elements. If the
     * buffer is reallocated, the old contents are not copied.
     */
    private byte[] ensureCapacity(byte[] b, int total) {
        // Dropping the old contents is fine because every process call overwrites the output from
        // index 0.
        if (b == null || b.length < total) {
            return new byte[total];
        } else {
            return b;
        }
    }

    private void processBytes(byte[] buf, int offset, int len, boolean finish)
            throws IOException {
        // Grown to the coder's worst case for this input length before each call.
        coder.buffer = ensureCapacity(coder.buffer, coder
                .maxOutputSize(len));
        if (!coder.process(buf, offset, len, finish)) {
            throw new Base64DataException("bad base-64");
        }
        // Only outputLength bytes are valid. The rest of coder.buffer may hold older data.
        out.write(coder.buffer, 0, coder.outputLength);
    }
}
