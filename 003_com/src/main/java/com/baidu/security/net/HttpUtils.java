/*
 * Holds static helpers used by the request code. They pick a proxy when the device is not on Wi-Fi
 * and build the User-Agent string from package information. They also read a response stream into
 * bytes or a string, with optional gunzip, and copy a response stream to a file while reporting
 * percentage progress.
 */
package com.baidu.security.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.security.net.model.ProxyInfo;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.GzipUtils;
import com.baidu.security.util.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtils {

    /**
     * 获取代理信息
     * 
     * @param context
     * @return
     */
    public static ProxyInfo getProxyInfo(Context context) {
        // When Wi-Fi is connected, nothing is set on the returned ProxyInfo, which leaves
        // ConnConfig to decide from its default values.
        ProxyInfo proxy = new ProxyInfo();
        String hostString = null;
        int port = 0;

        if (!NetworkUtil.isWifiConnected(context)) {
            // From API level 13, the proxy comes from the http.proxyHost and http.proxyPort system
            // properties, and a missing or non-numeric port becomes -1, which ConnConfig treats as
            // no proxy. Lower levels ask android.net.Proxy.
            if (Build.VERSION.SDK_INT >= 13) {
                hostString = System.getProperties().getProperty("http.proxyHost");
                String portStr = System.getProperties().getProperty("http.proxyPort");

                if (!TextUtils.isEmpty(portStr)) {
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (Exception e) {
                        port = -1;
                    }
                } else {
                    port = -1;
                }
            } else {
                hostString = Proxy.getHost(context);
                port = Proxy.getPort(context);
            }

            proxy.setHost(hostString);
            proxy.setPort(port);
        }

        return proxy;
    }

    /**
     * 获取包名/版本（共3位）
     * 
     * @param context
     *            上下文
     * @return 包名/版本名/版本号
     */
    public static String getUserAgent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        String version = "";
        int versionCode = 0;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            if (info != null) {
                version = info.versionName;
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            FileTools.logError(e);
        }

        // Example: package "com.x.app" with versionName "1.2" and versionCode 12 gives
        // "com.x.app/1.2/12"; if the lookup throws, the result is "com.x.app//0".
        return packageName + "/" + version + "/" + versionCode;
    }

    /**
     * 读取服务器返回文本
     * 
     * @param inputStream
     *            流
     * @return 结果
     * @throws java.io.IOException
     * @throws java.io.UnsupportedEncodingException
     */
    public static String readResponseString(InputStream inputStream, boolean gzipEncoded) throws IOException {
        // 以流返回结果
        byte[] bytes = readBytes(inputStream);
        if (bytes == null) {
            throw new IOException();
        }

        // 解压
        if (gzipEncoded) {
            bytes = GzipUtils.decompress(bytes);
        }

        // A null result from decompression is reported as IOException.
        if (bytes == null) {
            throw new IOException();
        }

        // Decoded with the platform default charset, not any charset named in the response
        // headers.
        String resultStr = new String(bytes);
        return resultStr;
    }

    /**
     * 读取服务器返回流返回Byte[]
     * 
     * @param inputStream
     *            流
     * @return 结果
     * @throws java.io.IOException
     * @throws java.io.UnsupportedEncodingException
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = null;
        try {
            int byteread = 0; // 读取的字节数
            byte[] buffer = new byte[1024];
            // 使用输出流来接收字节数据
            outputStream = new ByteArrayOutputStream();
            // Buffers the entire body in memory. The caller's stream is left open for the caller
            // to close.
            while ((byteread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteread);
            }
            return outputStream.toByteArray();
        } finally {
            FileTools.closeQuietly(outputStream);
        }
    }

    public static boolean saveToFile(InputStream inputStream, File destFile, int contentLength,
            DownloadListener listener) {
        int totalSize = 0;

        // A null stream returns false without creating or touching destFile.
        if (inputStream == null) {
            FileTools.closeQuietly((Closeable) null);
            return false;
        }

        BufferedOutputStream dos = null;
        try {
            // FileOutputStream truncates an existing file; if a failure happens partway, the bytes
            // written so far remain.
            dos = new BufferedOutputStream(new FileOutputStream(destFile));
            int byteread = 0; // 读取的字节数
            byte[] buffer = new byte[1024];
            // 使用输出流来接收字节数据
            while ((byteread = inputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, byteread);

                totalSize += byteread;

                // Example: after 512 of 2048 bytes, ratio is 0.25 and progress is 25. Progress is
                // reported after each chunk of up to 1024 bytes.
                double ratio = totalSize * 1.0 / contentLength;
                int progress = (int) (ratio * 100);

                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            dos.flush();

            return true;
        } catch (IOException e) {
            FileTools.logError(e);

            return false;
        } finally {
            FileTools.closeQuietly(dos);
        }
    }

}
