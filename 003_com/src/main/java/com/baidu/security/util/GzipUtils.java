package com.baidu.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 提供基于GZIP格式进行数据压缩与解压的工具方法。
 */
public abstract class GzipUtils {

    /**
     * 将输入数据压缩并返回。
     *
     * @param input 输入数据。
     * @return 压缩结果数据。
     * @throws IOException 当输入数据错误时或压缩过程发生异常时抛出该异常。
     * @throws NullPointerException 当<em>input</em>为<em>null</em>时抛出该异常。
     */
    public static byte[] compress(final byte[] input) throws IOException {
        // Closing byte-array streams frees nothing; the result is taken before close.
        ByteArrayInputStream in = new ByteArrayInputStream(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        compressStream(in, out);

        byte[] zipBytes = out.toByteArray();
        out.flush();
        out.close();
        in.close();

        return zipBytes;
    }

    /**
     * 解压输入数据并返回。
     *
     * @param input 输入数据。
     * @return 解压结果数据。
     * @throws IOException 当输入数据错误时或解压过程发生异常时抛出该异常。
     * @throws NullPointerException 当<em>input</em>为<em>null</em>时抛出该异常。
     */
    public static byte[] decompress(final byte[] input) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        decompressStream(in, out);

        byte[] unzipBytes = out.toByteArray();
        out.flush();
        out.close();
        in.close();

        return unzipBytes;
    }

    /**
     * 将输入流中的内容压缩到输出流中。
     *
     * @param input 输入流。
     * @param output 输出流。
     * @throws IOException 当读写流过程中发生异常时抛出该异常。
     * @throws NullPointerException 当<em>input</em>或者<em>output</em>为<em>null
     * </em>时抛出该异常。
     */
    public static void compressStream(InputStream input, OutputStream output)
            throws IOException {
        // 使用GZiped流封装
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(output);

        // compressStream closes the GZIP stream and thus the given output stream. It never closes
        // input.
        byte[] buffer = new byte[2048];
        int readCount = 0;
        while ((readCount = input.read(buffer, 0, buffer.length)) != -1) {
            gzipOutputStream.write(buffer, 0, readCount);
        }
        gzipOutputStream.flush();
        // finish() writes the GZIP trailer. Without it the output cannot be decompressed.
        gzipOutputStream.finish();
        gzipOutputStream.close();
    }

    /**
     * 将输入流中的内容解压到输出流中。
     *
     * <p/>
     * <em>output</em>流不会在该方法中自动关闭。方法执行完后，如果没有其他数据流向
     * output流，请关闭output流，否则数据可能会出错。
     *
     *
     * @param input 输入流。
     * @param output 输出流。
     * @throws IOException 当读写流过程中发生异常时抛出该异常。
     * @throws NullPointerException 当<em>input</em>或者<em>output</em>为<em>null
     * </em>时抛出该异常。
     */
    public static void decompressStream(InputStream input, OutputStream output)
            throws IOException {
        // 判断输入流是否为GZIP输入流
        GZIPInputStream gzipInputStream = new GZIPInputStream(input);

        byte[] buffer = new byte[2048];
        int unzipCount = 0;
        while ((unzipCount = gzipInputStream.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, unzipCount);
        }
        // Closing the GZIP stream also closes input. output stays open, as the doc says.
        gzipInputStream.close();
    }

}
