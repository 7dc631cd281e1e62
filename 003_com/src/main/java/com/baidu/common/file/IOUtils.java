/*
 * Copies byte and character streams and converts between streams and strings. Each copy runs one
 * loop that reads into a buffer (4096 by default) and writes each chunk until read returns -1. It
 * returns the total count. Charset variants wrap the input in an InputStreamReader and reuse the
 * character copy. None of the methods close the streams they are given.
 */
package com.baidu.common.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.output.StringBuilderWriter;

public class IOUtils {
    public static final int EOF = -1;

    public IOUtils() {
    }

    public static int copy(InputStream in, OutputStream out) throws IOException {
        long count = copyLarge(in, out);
        // A total above Integer.MAX_VALUE (2147483647) is reported as -1, though the copy still
        // completes. copyLarge gives the real length.
        return count > 2147483647L ? -1 : (int)count;
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, 4096);
    }

    /**
     * Reads the whole stream into memory. A null encoding becomes the platform default via
     * Charsets.toCharset.
     */
    public static String toString(InputStream input, Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        copy(input, (Writer)sw, encoding);
        return sw.toString();
    }

    public static void write(String data, OutputStream output, Charset encoding) throws IOException {
        // A null string writes nothing.
        if(data != null) {
            output.write(data.getBytes(Charsets.toCharset(encoding)));
        }

    }

    public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return copyLarge(input, output, new byte[bufferSize]);
    }

    /**
     * The caller's buffer is reused for every read. The count sums the bytes actually read, not
     * the buffer size.
     */
    public static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0L;

        int n1;
        for(; -1 != (n1 = input.read(buffer)); count += (long)n1) {
            output.write(buffer, 0, n1);
        }

        return count;
    }

    public static void copy(InputStream input, Writer output, Charset inputEncoding) throws IOException {
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(inputEncoding));
        copy((Reader)in, (Writer)output);
    }

    public static long copyLarge(Reader input, Writer output) throws IOException {
        return copyLarge(input, output, new char[4096]);
    }

    public static int copy(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        // As with bytes, a count beyond int range comes back as -1.
        return count > 2147483647L?-1: (int)count;
    }

    public static long copyLarge(Reader input, Writer output, char[] buffer) throws IOException {
        long count = 0L;

        int n;
        while(-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += (long)n;
        }

        return count;
    }
}
