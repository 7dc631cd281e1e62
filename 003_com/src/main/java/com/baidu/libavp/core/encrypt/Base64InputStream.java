package com.baidu.libavp.core.encrypt;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that does Base64 decoding on the data read through
 * it.
 */
public class Base64InputStream extends FilterInputStream {
    private final Base64Coder coder;

    private static byte[] EMPTY_BYTES = new byte[0];
    private byte[] buffer;
    private int pos;
    private int limit;
    private boolean eof = false;

    /**
     * An InputStream that performs Base64 decoding on the data read
     * from the wrapped stream.
     * 
     * @param in the InputStream to read the source data from
     * @param flags bit flags for controlling the decoder
     */
    public Base64InputStream(InputStream in, int flags) {
        this(in, flags, false);
    }

    /**
     * An InputStream that performs Base64 encoding or decoding on the data
     * read from the wrapped stream.
     * 
     * @param in the InputStream to read the source data from
     * @param flags bit flags for controlling the decoder
     * @param encode true to encode, false to decode
     * @see Base64InputStream#Base64InputStream(java.io.InputStream, int)
     */
    public Base64InputStream(InputStream in, int flags, boolean encode) {
        super(in);
        if (encode) {
            coder = new Base64Encoder(flags, null);
        } else {
            coder = new Base64Decoder(flags, null);
        }
        // Raw input is read from the wrapped stream at most 2048 bytes at a time.
        this.buffer = new byte[2048];
        // Sized once for a full 2048-byte chunk, so every process call fits without reallocating.
        coder.buffer = new byte[coder.maxOutputSize(buffer.length)];
        this.pos = 0;
        this.limit = 0;
    }

    /**
     * Refills coder.buffer with the output of the next chunk and resets pos to 0.
     */
    private void fillBuffer() throws IOException {
        if (eof) {
            return;
        }

        int len = in.read(buffer);
        boolean result;
        // At end of input, an empty call with finish set lets the coder emit whatever it still
        // holds from earlier chunks.
        if (len == -1) {
            eof = true;
            result = coder.process(EMPTY_BYTES, 0, 0, true);
        } else {
            result = coder.process(buffer, 0, len, false);
        }
        // Any chunk the coder rejects ends the read with an IOException subtype.
        if (!result) {
            throw new Base64DataException("bad base-64");
        }
        limit = coder.outputLength;
        pos = 0;
    }

    @Override
    public int available() {
        return limit - pos;
    }

    @Override
    public void close() throws IOException {
        in.close();
        buffer = null;
    }

    @Override
    public void mark(int readlimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        if (pos >= limit) {
            fillBuffer();
        }
        if (pos >= limit) {
            return -1;
        }
        // Masked so byte values 128 to 255 are returned as 128 to 255, not as negatives that would
        // look like -1.
        return coder.buffer[pos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= limit) {
            fillBuffer();
        }
        if (pos >= limit) {
            return -1;
        }
        // Returns at most what is left of the current chunk, even when len asks for more.
        int bytes = Math.min(len, limit - pos);
        System.arraycopy(coder.buffer, pos, b, off, bytes);
        pos += bytes;
        return bytes;
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long n) throws IOException {
        if (pos >= limit) {
            fillBuffer();
        }
        if (pos >= limit) {
            return 0;
        } else {
            // Skips at most what is left of the current chunk. The result is 0 only at end of
            // stream.
            long bytes = Math.min(n, limit - pos);
            pos += bytes;
            return bytes;
        }
    }
}
