/*
 * Compresses and decompresses data with GZIP, either between whole byte arrays or between streams.
 * The array methods wrap the input in a ByteArrayInputStream, run the matching stream method into
 * a ByteArrayOutputStream and return its bytes. The stream methods copy in 2048-byte chunks, and
 * IOExceptions propagate to the caller.
 */
package com.baidu.tvshield.engine.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {

    /**
     * 压缩字节数组
     * @param bytes  需要压缩的字节数组
     * @return  压缩后的字节数组
     * @throws IOException
     */
    public static byte[] gzipCompress(byte[] bytes) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        gzipCompressStream(bis, bos);
        // The bytes are taken after gzipCompressStream has finished the GZIP stream, so the
        // trailer is included.
        byte[] resultBytes = bos.toByteArray();
        bos.flush();
        bos.close();
        bis.close();
        return resultBytes;
    }

    /**
     * 压缩指定流
     * @param input  需要压缩的流
     * @param output 压缩流的结果流
     * @throws IOException
     */
    public static void gzipCompressStream(InputStream input, OutputStream output) throws IOException {
        // finish writes the GZIP trailer, which decompression needs. Closing gos also closes the
        // caller's output stream.
        GZIPOutputStream gos = new GZIPOutputStream(output);
        byte[] buf = new byte[2048];
        int b;
        while ((b = input.read(buf, 0, 2048)) != -1) {
            gos.write(buf, 0, b);
        }
        gos.flush();
        gos.finish();
        gos.close();
    }

    /**
     * 解压缩字节数组
     * @param compressedBytes 压缩的字节数组
     * @return  解压后的字节数组
     * @throws IOException
     */
    public static byte[] gzipDecompress(byte[] compressedBytes) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(compressedBytes);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        gzipDecompressStream(bis, bos);
        byte[] resultBytes = bos.toByteArray();
        bos.flush();
        bos.close();
        bis.close();
        return resultBytes;
    }

    /**
     * 解压缩输入流
     * @param is  压缩的输入流
     * @param os  解压缩的输出流
     * @throws IOException
     */
    public static void gzipDecompressStream(InputStream is, OutputStream os) throws IOException {
        // The constructor reads the GZIP header, so non-GZIP input fails here with an IOException.
        // Closing gis also closes is, while os stays open.
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buf = new byte[2048];
        int b;
        while ((b = gis.read(buf, 0, 2048)) != -1) {
            os.write(buf, 0, b);
        }
        gis.close();
    }
}
