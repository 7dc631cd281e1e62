/*
 * Wraps one HttpURLConnection opened at construction and runs a single request with it. Timeouts,
 * the method and any UTF-8 POST body are applied inside execute. execute then reads the response
 * as text or as bytes, or leaves the raw stream open, according to the flag. execute must run
 * before getInputStream or getContentLength return anything useful, and close releases the stream
 * and disconnects.
 */
package com.baidu.download.http;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayHttpInstrument;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@Instrumented
class DefaultConnection implements HttpConnection {

    private final HttpURLConnection connection;
    private InputStream stream;
    private byte[] responseBytes;
    private String responseText;
    /**
     * Stays 0 until execute copies the server's Content-Length, which is -1 when the header is
     * absent.
     */
    private int contentLength = 0;
    private int readTimeout = 10000;
    private int connectTimeout = 6000;
    private byte[] postData;

    DefaultConnection(String url) throws IOException {
        final String host = new URL(url).getHost();
        // HTTPS is chosen by finding the substring anywhere in the URL. The opened connection goes
        // through the instrumentation helper, and an HTTPS connection also gets a verifier that
        // checks the certificate against this host.
        boolean isHttps = url.contains("https://");
        URL url2 = new URL(url);
        if (isHttps) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) XrayHttpInstrument.openConnection(url2.openConnection());
            httpsConnection.setRequestProperty("Host", host);
            httpsConnection.setHostnameVerifier(new SniHostnameVerifier(this, host));
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection) XrayHttpInstrument.openConnection(url2.openConnection());
            connection.setRequestProperty("Host", host);
        }
    }

    @Override
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public InputStream getInputStream() {
        return stream;
    }

    @Override
    public int getContentLength() {
        return contentLength;
    }

    @Override
    public void setPostData(String data) {
        try {
            postData = data.getBytes("UTF-8");
            // Output must be enabled before execute can call getOutputStream. An encoding failure
            // is only printed and leaves postData unchanged.
            if (!connection.getDoOutput()) {
                connection.setDoOutput(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // flag：1 读取为文本，2 读取为字节，3 保留输入流
    @Override
    public int execute(int flag, String method) throws IOException {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method);
        // setFollowRedirects is static, so this sets the default for every HttpURLConnection
        // created afterwards in the process.
        HttpURLConnection.setFollowRedirects(true);
        connection.connect();
        if (postData != null) {
            BufferedOutputStream bout = new BufferedOutputStream(connection.getOutputStream());
            bout.write(postData);
            bout.flush();
            bout.close();
        }
        // The status is read before the body. A failure while reading the body, such as the
        // IOException getInputStream throws for an error status, is only printed, so execute still
        // returns the code.
        int status = connection.getResponseCode();
        try {
            if (flag == 2) {
                responseBytes = readBytes(connection.getInputStream());
            } else if (flag == 1) {
                responseText = readText(connection.getInputStream());
            } else if (flag == 3) {
                stream = connection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getContentLength returns -1 when the length is unknown, and also when it is above
        // Integer.MAX_VALUE.
        contentLength = connection.getContentLength();
        return status;
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /**
     * Drains the stream in 4 KB chunks until end of stream, then closes it.
     */
    private byte[] readBytes(InputStream input) throws IOException {
        byte buffer[] = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        output.close();
        input.close();
        return output.toByteArray();
    }

    @Override
    public void setHeader(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setConnectTimeout( int timeout) {
        connectTimeout = timeout;
    }

    /**
     * Works like readBytes but decodes the result as UTF-8, and returns an empty string after any
     * read error.
     */
    private String readText(InputStream input) {
        try {
            byte[] buf = new byte[4096];
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            int length;
            while ((length = input.read(buf)) != -1) {
                writer.write(buf, 0, length);
            }
            String str = writer.toString("UTF-8");

            writer.close();
            input.close();
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
