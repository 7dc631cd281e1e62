/*
 * Sends single HTTP or HTTPS requests through HttpURLConnection, with the protocol fixed for the
 * whole instance. It supports GET or POST returning the body as a string, a raw file upload, a
 * download to a file and a size query. Each public request calls initParameters to set the method
 * and rewrite the URL scheme. openConnection then builds a configured connection, and
 * requestStream or requestStreamWithBody sends any body and returns the response stream, turning
 * any status other than 200 into NetworkErrorException. The gzipEncoded and contentLength fields
 * pass response details from those helpers to the caller, so overlapping requests on one instance
 * would share and overwrite them, while cancel() may run on another thread to set the flag and
 * disconnect.
 */
package com.baidu.security.net;

import android.accounts.NetworkErrorException;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.net.model.ProxyInfo;
import com.baidu.security.util.DeviceUtil;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayHttpInstrument;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

@Instrumented
public class ConnConfig {

    // 网络访问
    public static int DEFAULT_CONNECT_TIMEOUT = 6 * 1000; // 6s
    /**
     * Both defaults are in milliseconds and are public and non-final. connectTimeout and
     * readTimeout copy them when an instance is created, so a later change reaches only instances
     * built afterwards.
     */
    public static int DEFAULT_READ_TIMEOUT = 6 * 1000; // 6s

    /**
     * initParameters maps each value to the method string sent on the connection.
     */
    public static enum RequestMethod {
        GET, POST, HEAD
    }

    /**
     * Fixes the scheme for an instance: initParameters rewrites each URL to match it, and
     * openConnection casts to HttpsURLConnection only for HTTPS.
     */
    public static enum Protocol {
        HTTPS, HTTP
    }

    /**
     * Volatile because cancel() may set it from another thread. checkCancelled clears it as it
     * throws, so the next request on this instance is not also cancelled.
     */
    private volatile boolean cancelled; // 是否已经取消

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;

    /**
     * Holds the connection of the request in progress from requestStream or requestStreamWithBody,
     * so that cancel() can disconnect it from another thread; disconnect() clears it again.
     * uploadFile keeps its connection in a local only, so it is never stored here.
     */
    private volatile HttpURLConnection connection;

    /**
     * Set from the Content-Encoding header of the last 200 response, then read by the caller to
     * decide whether to gunzip the body.
     */
    private boolean gzipEncoded = false;

    private String method;
    private String url;
    private String deviceId;
    private Protocol protocol;
    /**
     * Content-Length of the last 200 response seen by requestStreamWithBody, which is -1 when the
     * server sends none; requestStream does not update it.
     */
    private int contentLength;

    private String proxyHost;
    /**
     * The default of 80 lasts only until the constructor overwrites it with the port from
     * getProxyInfo.
     */
    private int proxyPort = 80;
    private String userAgent;

    /**
     * Reads the proxy, user agent and device id once through AppCtxHolder's context, and every
     * later request on this instance reuses them, so a proxy or network change after construction
     * is not picked up.
     */
    public ConnConfig(Protocol protocol){
        ProxyInfo proxyInfo = HttpUtils.getProxyInfo(AppCtxHolder.getContext());
        String userAgent = HttpUtils.getUserAgent(AppCtxHolder.getContext());
        String deviceId = DeviceUtil.getEncryptedDeviceId(AppCtxHolder.getContext());

        this.protocol = protocol;
        this.proxyHost = proxyInfo.getHost();
        this.proxyPort = proxyInfo.getPort();
        this.userAgent = userAgent;
        this.deviceId = deviceId;
    }

    /**
     * 如果线程取消，抛出异常
     * 
     * @throws InterruptedException
     */
    private void checkCancelled() throws InterruptedException {
        // The flag is consumed here: resetting it before throwing means one cancel() aborts at
        // most one request. A cancel() made while idle stays pending and makes the next request
        // throw at its first check.
        if (cancelled) {
            cancelled = false;
            throw new InterruptedException();
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 初始化请求参数
     * 
     * @param method
     *            请求方法
     * @param urlStr
     *            请求地址
     */
    private void initParameters(RequestMethod method, String urlStr) {
        LogUtil.logNotice("HttpEngine", "initParameters pre urlStr : " + urlStr);
        LogUtil.logNotice("HttpEngine", "initParameters pre mType : " + protocol);

        // A null method matches no branch and leaves this.method as it was from the previous
        // request.
        if (method == RequestMethod.GET) {
            this.method = "GET";
        } else if (method == RequestMethod.POST) {
            this.method = "POST";
        } else if (method == RequestMethod.HEAD) {
            this.method = "HEAD";
        }

        if (protocol == Protocol.HTTPS) {
            if (!urlStr.startsWith("https://")) {
                url = urlStr.replaceFirst("http://", "https://");
            } else {
                url = urlStr;
            }
        } else {

            if (urlStr.startsWith("https://")) {
                url = urlStr.replaceFirst("https://", "http://");
            } else {
                url = urlStr;
            }
        }

        LogUtil.logNotice("HttpEngine", "initParameters urlStr : " + url + " , mConnectTimeout : " + connectTimeout
                + " , mReadTimeout : " + readTimeout);

    }

    /**
     * 打开网络连接
     * 
     * @return 网络连接
     * @throws java.io.IOException
     */
    private HttpURLConnection openConnection() throws IOException {
        // A null or empty URL fails here with IllegalArgumentException, before any network work.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }

        // Any method string other than the three supported ones falls back to POST.
        if (!method.equals("POST") && !method.equals("GET") && !method.equals("HEAD")) {
            method = "POST";
        }

        URL netUrl = new URL(url);

        URLConnection urlConnection = null;
        LogUtil.logNotice("HttpEngine", "getConnection mProxyHost : " + proxyHost + " ; mProxyPort : "
                + proxyPort);
        // A proxy is used only when a host is known and the port is positive. getProxyInfo reports
        // -1 for a missing or non-numeric port, which selects a direct connection. The address is
        // left unresolved, so the connection resolves the proxy host when it connects.
        if ((proxyHost != null) && (proxyPort > 0)) {
            InetSocketAddress proxyAddr = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
            urlConnection = netUrl.openConnection(proxy);

        } else {

            // Only the direct connection is passed through XrayHttpInstrument.openConnection, and
            // its return value replaces the original; a proxied connection is used as opened.
            urlConnection = netUrl.openConnection();
            urlConnection = XrayHttpInstrument.openConnection(urlConnection);
        }

        HttpURLConnection urlCon = null;
        if (protocol == Protocol.HTTPS) {
            LogUtil.logNotice("HttpEngine", "getConnection HttpsURLConnection ");
            // The cast succeeds only for an https URL; initParameters has already rewritten the
            // scheme so that it matches the protocol.
            urlCon = (HttpsURLConnection) urlConnection;
        } else {
            LogUtil.logNotice("HttpEngine", "getConnection HttpURLConnection ");
            urlCon = (HttpURLConnection) urlConnection;
        }
        urlCon.setRequestMethod(method);

        // 打开输入流，以便从服务器获取数据
        urlCon.setDoInput(true);
        LogUtil.logNotice("HttpEngine", " requestFromServerStreamByte method " + method + " ; mType : "
                + protocol);
        // Only POST enables output, so getOutputStream is usable only for POST requests.
        if ("POST".equals(method)) {
            urlCon.setDoOutput(true);
        }

        // 设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向
        urlCon.setInstanceFollowRedirects(true);
        // 设置连接超时时间
        urlCon.setConnectTimeout(connectTimeout);
        // 设置从主机读取数据超时
        urlCon.setReadTimeout(readTimeout);

        // The same User-Agent and x-device-id values, fixed at construction, go out on every
        // request from this instance.
        urlCon.setRequestProperty("User-Agent", userAgent);
        // 添加deviceId
        urlCon.setRequestProperty("x-device-id", deviceId);
        urlCon.setRequestProperty("Pragma", "no-cache");
        urlCon.setRequestProperty("Accept", "*/*");
        // The form Content-Type is set for every method, including GET, HEAD and the raw file
        // upload.
        urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Because Accept-Encoding is set by hand, a gzip response body reaches the caller still
        // compressed, which is why every success path records gzipEncoded.
        urlCon.setRequestProperty("Accept-Encoding", "gzip");
        // Example: an English US locale sends "en-US"; a locale with no country sends a trailing
        // "-", as in "en-".
        urlCon.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-"
                + Locale.getDefault().getCountry());

        // 返回不同的系统版本使用兼容代码
        if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            urlCon.setRequestProperty("Connection", "close");
        }
        return urlCon;
    }

    /**
     * 从服务器获取内容以流形式输出
     * 
     * @param commParams
     *            参数
     * @return 流形式返回结果
     * @throws java.io.IOException
     * @throws NetworkErrorException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    private InputStream requestStream(byte[] commParams) throws IOException, NetworkErrorException,
            InterruptedException, NullPointerException {
        // Takes raw bytes; a null array skips the body and just reads the response, even when the
        // method is POST.
        InputStream inStream = null;
        OutputStream outStream = null;
        BufferedOutputStream dos = null;
        try {
            // A local copy, so a cancel() on another thread that clears the field cannot null it here.
            HttpURLConnection connection = openConnection();
            this.connection = connection;

            // 提交参数
            if (commParams == null) {
                // 打开链接
                // 返回服务器
                int serverResponseCode = connection.getResponseCode();
                // Only 200 counts as success. Any other code, including other 2xx codes, becomes a
                // NetworkErrorException whose message is the code. Redirects were already followed
                // by the connection.
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {

                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        gzipEncoded = true;
                    } else {
                        gzipEncoded = false;
                    }

                    // The stream is returned still open; the caller must close it and then call
                    // disconnect().
                    inStream = connection.getInputStream();
                    return inStream;
                }

                throw new NetworkErrorException(String.valueOf(serverResponseCode));
            }

            LogUtil.logNotice("HttpEngine", " requestFromServerStreamByte urlStr " + url);
            // The body is logged as a string decoded with the platform default charset.
            LogUtil.logNotice("HttpEngine", " requestFromServerStreamByte postData " + new String(commParams));

            // Post时请求的内容
            outStream = connection.getOutputStream();
            dos = new BufferedOutputStream(outStream);
            dos.write(commParams);
            dos.flush();
            // Closing the buffered stream also closes the connection's output stream, so the quiet
            // closes in finally are then no-ops.
            dos.close();

            // getResponseCode completes the request and blocks until the status line arrives or
            // readTimeout expires.
            int serverResponseCode = connection.getResponseCode();

            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }

                inStream = connection.getInputStream();
            } else {
                throw new NetworkErrorException(String.valueOf(serverResponseCode));
            }
            return inStream;
        } finally {

            // Only the request-side streams are closed here; the response stream has to stay open
            // for the caller.
            FileTools.closeQuietly(dos);
            FileTools.closeQuietly(outStream);
        }
    }

    /**
     * 从服务器获取内容以流形式输出
     * 
     * @param body
     *            String参数
     * @return 流形式返回结果
     * @throws NetworkErrorException
     * @throws java.io.IOException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    private InputStream requestStreamWithBody(String body) throws NetworkErrorException, IOException,
            InterruptedException, NullPointerException {
        // Works like requestStream, but takes the body as a String and also records contentLength
        // from each 200 response.
        InputStream inStream = null;
        BufferedOutputStream dos = null;
        try {
            // A local copy, so a cancel() on another thread that clears the field cannot null it here.
            HttpURLConnection connection = openConnection();
            this.connection = connection;

            // 提交参数
            if (body == null) {
                // 打开链接
                // 返回服务器
                int serverResponseCode = connection.getResponseCode();
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {

                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        gzipEncoded = true;
                    } else {
                        gzipEncoded = false;
                    }

                    // getContentLength gives -1 when the server sends no length.
                    contentLength = connection.getContentLength();

                    inStream = connection.getInputStream();
                    return inStream;
                }

                throw new NetworkErrorException(String.valueOf(serverResponseCode));
            }

            dos = new BufferedOutputStream(connection.getOutputStream());
            // getBytes encodes the body with the platform default charset.
            dos.write(body.getBytes());
            dos.flush();

            int serverResponseCode = connection.getResponseCode();
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }

                contentLength = connection.getContentLength();

                inStream = connection.getInputStream();
            } else {
                throw new NetworkErrorException(String.valueOf(serverResponseCode));
            }

            return inStream;
        } finally {

            // dos wraps the connection's output stream, so closing it closes both; the response
            // stream stays open for the caller.
            FileTools.closeQuietly(dos);
        }
    }

    /**
     * POST访问 返回类型为String
     * 
     * @param urlStr
     *            地址
     * @param postData
     *            参数
     * @return 返回数据
     * @throws java.io.IOException
     * @throws InterruptedException
     * @throws NetworkErrorException
     * @throws NullPointerException
     */
    public String postBytes(String urlStr, byte[] postData) throws IOException, InterruptedException,
            NetworkErrorException, NullPointerException {

        // Order of steps: set parameters, check for cancel, send, check, read, check. A cancel()
        // between steps surfaces as InterruptedException, while one that lands during I/O
        // disconnects the connection and makes the blocked call fail instead.
        initParameters(RequestMethod.POST, urlStr);
        // 检测是否触发了取消（中断线程） 后面的方法抛出 InterruptedException 不进行检查
        checkCancelled();

        InputStream inputStream = null;
        try {
            // A null postData sends no body and just reads the response.
            inputStream = requestStream(postData);

            // 检测是否触发了取消（中断线程） 后面的方法抛出 InterruptedException 不进行检查
            checkCancelled();

            // Reads the whole body into memory, then gunzips it when the response said gzip.
            String resultStr = HttpUtils.readResponseString(inputStream, gzipEncoded);

            // 检测是否触发了取消（中断线程） 后面的方法抛出 InterruptedException 不进行检查
            checkCancelled();

            return resultStr;
        } finally {
            // The stream is closed before the connection is released, and both steps run on
            // success and on any exception.
            FileTools.closeQuietly(inputStream);

            disconnect();
        }
    }

    /**
     * 上传文件到WEB服务器
     * 
     * @param urlStr
     *            请求地址
     * @param filePath
     *            上传文件
     * @return 是否成功
     * @throws NetworkErrorException
     * @throws ProtocolException
     * @throws java.io.UnsupportedEncodingException
     * @throws java.io.IOException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    public boolean uploadFile(String urlStr, String filePath) throws NetworkErrorException, IOException,
            NullPointerException, InterruptedException {
        // Sends the file's raw bytes as the POST body. Unlike the other requests it does not check
        // cancellation and does not store the connection in the field, so cancel() cannot
        // interrupt it.
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        OutputStream out = null;
        FileInputStream fis = null;
        InputStream inStream = null;
        try {
            // A file that cannot be opened throws FileNotFoundException after the connection is
            // opened; finally still disconnects it.
            initParameters(RequestMethod.POST, urlStr);

            conn = openConnection();
            // 获得DataOutputSteam
            out = conn.getOutputStream();
            dos = new DataOutputStream(out);
            // 通过文件流读取文件
            fis = new FileInputStream(filePath);
            int bytesRead = 0;
            byte buffer[] = new byte[1024];
            // Copies the file in chunks of up to 1024 bytes until read returns -1.
            while ((bytesRead = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, bytesRead);
            }
            dos.flush();
            // 获得返回值
            int responseCode = conn.getResponseCode();
            boolean resultOk = false;
            // 返回OK说明上传成功
            if (responseCode == HttpURLConnection.HTTP_OK) {
                resultOk = true;
            }
            // The second getResponseCode call returns the code already received and sends nothing
            // new.
            LogUtil.logNotice("HttpEngine", "getResponseCode : " + conn.getResponseCode());
            if (resultOk) {
                // 获得并输出返回值
                inStream = conn.getInputStream();
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    gzipEncoded = true;
                } else {
                    gzipEncoded = false;
                }
                // The response body is read only so that it can be logged.
                String responseBody = HttpUtils.readResponseString(inStream, gzipEncoded);
                LogUtil.logNotice("HttpEngine", "getResponseCode : " + responseBody);
            }
            return resultOk;
        } finally {
            // Everything opened here is closed quietly, whether or not the upload succeeded.
            FileTools.closeQuietly(fis);
            FileTools.closeQuietly(inStream);
            FileTools.closeQuietly(dos);
            FileTools.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 打开连接,获取输入流
     * 
     * @param urlStr
     *            访问网址
     * @return 返回数据
     * @throws java.io.IOException
     * @throws NetworkErrorException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    public String get(String urlStr) throws IOException, NetworkErrorException, InterruptedException,
            NullPointerException {

        InputStream inputStream = null;
        try {
            // requestStreamWithBody(null) also updates contentLength as a side effect, which get
            // itself never uses.
            initParameters(RequestMethod.GET, urlStr);

            // 检测是否触发了取消（中断线程） 后面的方法抛出 InterruptedException 不进行检查
            checkCancelled();

            inputStream = requestStreamWithBody(null);

            // 检测是否触发了取消（中断线程） 后面的方法抛出 InterruptedException 不进行检查
            checkCancelled();

            String resultStr = HttpUtils.readResponseString(inputStream, gzipEncoded);

            // 检测是否触发了取消（中断线程） 后面的方法抛出 InterruptedException 不进行检查
            checkCancelled();

            return resultStr;
        } finally {
            FileTools.closeQuietly(inputStream);

            disconnect();
        }
    }

    /**
     * 打开连接,下载到文件
     * 
     * @param urlStr
     *            访问网址
     * @param bodyStr
     *            传递参数
     * @return 是否成功
     * @throws java.io.IOException
     * @throws NetworkErrorException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    public boolean downloadFile(String urlStr, String bodyStr, File destFile, DownloadListener listener)
            throws NetworkErrorException, IOException, NullPointerException, InterruptedException {
        // An empty URL or a null destination returns false without making a request.
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }

        if (destFile == null) {
            return false;
        }

        InputStream inputStream = null;
        try {
            // A null or empty body selects GET; otherwise the body is sent with POST.
            initParameters(TextUtils.isEmpty(bodyStr) ? RequestMethod.GET : RequestMethod.POST, urlStr);

            if (TextUtils.isEmpty(bodyStr)) {
                inputStream = requestStreamWithBody(null);
            } else {
                inputStream = requestStreamWithBody(bodyStr);
            }

            // The body is gunzipped as it streams to the file, unlike readResponseString, which
            // gunzips the whole buffer at once.
            if (gzipEncoded) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // contentLength was set from the response header by requestStreamWithBody and serves
            // as the base for the progress percentages.
            return HttpUtils.saveToFile(inputStream, destFile, contentLength, listener);
        } finally {
            // Closing a GZIPInputStream also closes the connection stream it wraps.
            FileTools.closeQuietly(inputStream);

            disconnect();
        }
    }

    /**
     * 打开连接,查询文件大小
     * 
     * @param urlStr
     *            访问网址
     * @param bodyStr
     *            传递参数
     * @return 文件大小
     * @throws java.io.IOException
     * @throws NetworkErrorException
     * @throws InterruptedException
     * @throws NullPointerException
     */
    public long queryDownloadFileSize(String urlStr, String bodyStr) throws NetworkErrorException, IOException,
            NullPointerException, InterruptedException {
        // Returns 0 for an empty URL without making a request.
        if (TextUtils.isEmpty(urlStr)) {
            return 0;
        }

        InputStream inputStream = null;
        try {
            // Cleared first, so the returned value can only come from this request's 200 response.
            contentLength = 0;

            // A HEAD request cannot carry a body, so a query with one is sent as a POST, as
            // downloadFile does.
            initParameters(TextUtils.isEmpty(bodyStr) ? RequestMethod.HEAD : RequestMethod.POST, urlStr);

            // The response stream is opened and then closed unread; only the header value is used.
            if (TextUtils.isEmpty(bodyStr)) {
                inputStream = requestStreamWithBody(null);
            } else {
                inputStream = requestStreamWithBody(bodyStr);
            }
        } finally {
            FileTools.closeQuietly(inputStream);

            disconnect();
        }

        LogUtil.logNotice("HttpEngine", "queryDownloadFileSize contentLength : " + contentLength);
        // -1 when the server sends no Content-Length.
        return contentLength;
    }

    /**
     * Disconnects and clears the current connection, if any. It reads the field once, as cancel()
     * may clear it from another thread.
     */
    private void disconnect() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
            // Clearing the field makes a later disconnect(), for example from both cancel() and a
            // finally block, do nothing.
            connection = null;
        }
    }

    /**
     * synchronized only orders cancel() calls against each other; the request methods are not
     * synchronized. The flag is set before disconnecting, so that a request thread which wakes
     * from the failed I/O will see it at its next check.
     */
    public synchronized void cancel() {
        try {
            cancelled = true;
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
