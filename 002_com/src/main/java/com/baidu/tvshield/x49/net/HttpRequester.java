/*
 * Carries out HTTP exchanges over HttpURLConnection: post sends a byte body and returns the
 * response text, and download streams a GET response into a file. Each public call runs between
 * RequestGuard.enter and exit. It first stores the method and URL, then openConnection applies
 * proxy choice, TLS setup and identifying headers. Next, openPostStream or openGetStream keeps the
 * connection in a field and records whether the response is gzip-encoded, the body is read, and
 * finally the stream is closed and the connection cleared. Because the connection, request
 * parameters, gzip flag and read buffer are instance fields, the steps of one request must run in
 * sequence on an instance. The TLS socket factory is static and built once.
 */
package com.baidu.tvshield.x49.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.x49.EngineImpl;
import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;
import com.baidu.tvshield.engine.util.DeviceIdUtils;
import com.baidu.tvshield.engine.util.GzipUtils;
import com.baidu.tvshield.engine.util.Md5Utils;
import com.baidu.tvshield.engine.util.RequestGuard;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequester {
    private static long oneDayMillis = 24 * 60 * 60 * 1000L;
    /**
     * Built on the first https connection and reused by every instance afterwards.
     */
    private static SSLSocketFactory sslSocketFactory;
    private Context context;
    private Handler handler;
    /**
     * One 1 KB buffer shared by readBytes and writeToFile for chunked copying.
     */
    byte[] buffer = new byte[1024];
    private String deviceId;
    /**
     * 120000 ms means two minutes each for connecting and for reading.
     */
    private int connectTimeout = 120000;
    private int readTimeout = 120000;
    /**
     * Set per response from the Content-Encoding header by openGetStream or openPostStream, then
     * read by readResponse and download to decide whether to decompress.
     */
    private boolean gzipEncoded = false;
    private boolean disabled = false;
    /**
     * Holds the connection of the request in progress so the public methods can disconnect it in
     * their finally blocks; they reset it to null afterwards.
     */
    private HttpURLConnection connection;
    private String requestMethod;
    private String requestUrl;


    public HttpRequester(Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private void setRequestParams(String requestMethod, String requestUrl) {
        this.requestMethod = requestMethod;
        this.requestUrl = requestUrl;
    }

    /**
     * On the first call this builds a TLS context from the platform's default trust managers;
     * initialising with a null KeyStore selects the system certificate store. It keeps only the
     * first manager, which must be an X509 one. Later calls reuse the cached factory. Any error is
     * logged, and the connection then keeps its default TLS settings.
     */
    private void configureSsl(HttpsURLConnection connection) {
        try {
            if (sslSocketFactory != null) {
                connection.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                connection.setSSLSocketFactory(sslSocketFactory);
                return;
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);


            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The IllegalStateException thrown here is caught below, so no factory is cached and
            // the next https call tries again.
            if (trustManagers.length < 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            TrustManager[] trustManagerArray = {trustManager};
            sslContext.init(null, trustManagerArray, new SecureRandom());

            sslSocketFactory = sslContext.getSocketFactory();

            connection.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            connection.setSSLSocketFactory(sslSocketFactory);
        } catch (Throwable ex) {
            CommonUtils.logError(ex);
        }
    }

    /**
     * Returns null when disabled or when the method or URL is empty, and any method other than
     * POST or GET becomes POST. A proxy is considered only when Wi-Fi is not active. From API 14
     * on it comes from the http.proxyHost and http.proxyPort system properties; a missing or
     * unparsable port becomes -1. Example: a port of "8080" gives 8080 and a proxied connection,
     * while "abc" gives -1 and a direct connection.
     */
    private HttpURLConnection openConnection(Map<String, String> headers) throws Throwable {
        if (this.disabled) {
            return null;
        }
        if (TextUtils.isEmpty(requestMethod) || TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        if (!requestMethod.equals("POST") && !requestMethod.equals("GET"))
            requestMethod = "POST";
        URL url = new URL(requestUrl);
        String porxyHost = null;
        int proxyPort = 80;
        if (!CommonUtils.isWifiActive(context)) {
            if (Build.VERSION.SDK_INT >= 14) {
                porxyHost = System.getProperties().getProperty("http.proxyHost");
                String portStr = System.getProperties().getProperty("http.proxyPort");
                if (!TextUtils.isEmpty(portStr)) {
                    try {
                        proxyPort = Integer.parseInt(portStr);
                    } catch (Throwable e) {
                        proxyPort = -1;
                    }

                } else {
                    proxyPort = -1;
                }
            } else {
                porxyHost = android.net.Proxy.getHost(context);
                proxyPort = android.net.Proxy.getPort(context);
            }
        }
        final HttpURLConnection httpURLConnection;
        if (porxyHost != null && proxyPort > 0) {
            // An unresolved address leaves the host name lookup to the proxy.
            InetSocketAddress proxyAddress = InetSocketAddress.createUnresolved(porxyHost, proxyPort);
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddress);
            httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }
        if ("https".equals(url.getProtocol())) {
            // The cast holds because an https URL opens an HttpsURLConnection.
            final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            configureSsl(httpsURLConnection);
        }

        httpURLConnection.setRequestMethod(requestMethod);
        httpURLConnection.setDoInput(true);
        if ("POST".equals(requestMethod))
            httpURLConnection.setDoOutput(true);
        // The device id is MD5-hashed before it is sent, and it is recomputed for every
        // connection.
        deviceId = Md5Utils.md5String(DeviceIdUtils.getDeviceId(this.context));
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setConnectTimeout(connectTimeout);
        httpURLConnection.setReadTimeout(readTimeout);
        httpURLConnection.setRequestProperty("x-device-id", deviceId);

        String appkey = CommonUtils.getAppKey(this.context);
        String sdkVer = CommonUtils.getVersionName(this.context);
        String pluginVer = EngineImpl.sLoadVersion;
        String scanEngineVer = CommonUtils.getModuleName();
        String engineVer = CommonUtils.getEngineVersion(this.context);
        String androidVer = CommonUtils.getAndroidVersion();
        String appPackage = this.context.getPackageName();
        String appVer = CommonUtils.getVersionName(this.context);

        // The two constant strings differ, so the name is always "tvshield_x49". The agent then
        // reads "tvshield_x49/appkey/sdkVer/pluginVer", where sdkVer is the app's version name.
        String friendlyName = !"sofire".equals("tvshield") ? "tvshield_x49" : "x49";
        String ua = friendlyName + "/" + appkey + "/" + sdkVer + "/" + pluginVer;

        httpURLConnection.setRequestProperty("User-Agent", ua);

        httpURLConnection.setRequestProperty("Pragma", "no-cache");
        httpURLConnection.setRequestProperty("Accept", "*/*");
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

        String sdkVerKey = "x-sdk-ver";
        httpURLConnection.setRequestProperty(sdkVerKey, scanEngineVer + "/" + engineVer);

        String pluVerKey = "x-plu-ver";
        httpURLConnection.setRequestProperty(pluVerKey, "x49/" + pluginVer);

        String appVerKey = "x-app-ver";
        httpURLConnection.setRequestProperty(appVerKey, appPackage + "/" + appVer);

        String sysVerKey = "x-sys-ver";
        httpURLConnection.setRequestProperty(sysVerKey, "android/" + androidVer);

        // Caller headers are applied last and so replace defaults with the same key; both callers
        // in this class pass null.
        if (headers != null) {
            for (String key : headers.keySet()) {
                httpURLConnection.setRequestProperty(key, headers.get(key));
            }
        }

        return httpURLConnection;
    }

    /**
     * Returns null for a null stream or a failed decompression. The bytes are decoded with the
     * platform default charset.
     */
    private String readResponse(InputStream innerStream) throws Throwable {
        if (innerStream == null) {
            return null;
        }
        byte[] responseBytes = readBytes(innerStream);
        if (responseBytes == null) {
            return null;
        }
        if (gzipEncoded) {
            responseBytes = GzipUtils.gzipDecompress(responseBytes);
        }
        if (responseBytes == null) {
            return null;
        }
        return new String(responseBytes);
    }

    /**
     * The outer finally pairs RequestGuard.exit with enter even when the body returns early or
     * throws. The inner finally closes the stream and disconnects first. The result is null when
     * openPostStream returns no stream.
     */
    public String post(final String url, final byte[] body) throws Throwable {
        String response = null;
        InputStream innerStream = null;
        RequestGuard.enter();
        try {
            try {
                setRequestParams("POST", url);
                innerStream = openPostStream(body);
                if (innerStream == null) {
                    return null;
                }
                response = readResponse(innerStream);
            } finally {
                if (innerStream != null) {
                    innerStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        } finally {
            RequestGuard.exit();
        }
        return response;
    }

    /**
     * Reads until end of stream, so an empty response yields an empty array rather than null.
     */
    private byte[] readBytes(InputStream is) throws Throwable {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int size = 0;
        while ((size = is.read(buffer)) != -1) {
            bos.write(buffer, 0, size);
        }
        byte[] result = bos.toByteArray();
        bos.close();
        return result;
    }

    /**
     * Throws NetworkErrorException with no network or an empty URL. Errors while closing are only
     * logged, so they never hide the result. Returns false when no connection could be opened,
     * because writeToFile gets a null stream.
     */
    public boolean download(String url, File toFile) throws Throwable {
        RequestGuard.enter();
        InputStream innerStream = null;
        boolean downloadSuccess = false;
        try {
            if (!CommonUtils.isNetworkConnected(context)) {
                throw new NetworkErrorException("downloadFile no network");
            }
            if (TextUtils.isEmpty(url)) {
                throw new NetworkErrorException("downloadFile url null");
            }
            setRequestParams("GET", url);
            innerStream = openGetStream();
            // gzipEncoded was just set by openGetStream for this response, so the file receives
            // decompressed bytes.
            if (gzipEncoded) {
                innerStream = new GZIPInputStream(innerStream);
            }
            downloadSuccess = writeToFile(innerStream, toFile);
        } finally {
            try {
                if (innerStream != null) {
                    innerStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Throwable ex) {
                CommonUtils.logError(ex);
            }
            RequestGuard.exit();
        }
        return downloadSuccess;
    }

    /**
     * Overwrites any existing file. Each chunk is flushed as it is written, and read or write
     * errors propagate after the stream is closed. Returns true only after the whole input has
     * been copied.
     */
    private boolean writeToFile(InputStream is, File outFile) throws Throwable {
        if (is == null) {
            return false;
        }
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(
                outFile));

        try {
            int size = 0;
            while ((size = is.read(buffer)) != -1) {
                os.write(buffer, 0, size);
                os.flush();
            }
            os.flush();
        } finally {
            os.close();
        }

        return true;
    }

    /**
     * The status is not checked here; getInputStream throws an IOException for error statuses, and
     * that propagates to download.
     */
    private InputStream openGetStream() throws Throwable {
        if (!CommonUtils.isNetworkConnected(context)) {
            throw new NetworkErrorException("requestFromServerStream no network");
        }
        connection = openConnection(null);
        if (connection == null) {
            return null;
        }
        if (connection != null) {

            final String contentEncoding = connection.getContentEncoding();
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                gzipEncoded = true;
            } else {
                gzipEncoded = false;
            }
            InputStream is = connection.getInputStream();
            return is;
        }
        return null;
    }

    private InputStream openPostStream(byte[] body) throws Throwable {
        if (!CommonUtils.isNetworkConnected(context)) {
            throw new NetworkErrorException("requestFromServerStreamByte no network");
        }

        connection = openConnection(null);
        if (connection == null) {
            AppLogger.log("connect is null");
            return null;
        }

        // With a null body nothing is sent, and the response is read without checking its status.
        if (body == null) {
            final String contentEncoding = connection.getContentEncoding();
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                gzipEncoded = true;
            } else {
                gzipEncoded = false;
            }
            AppLogger.log("connection return ");
            return connection.getInputStream();
        }
        // The body must be written and its stream closed before getResponseCode, which completes
        // the request and reads the status.
        BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
        os.write(body);
        os.flush();
        os.close();

        int resultCode = connection.getResponseCode();
        AppLogger.log("header status : " + resultCode);
        StringBuffer headerInfo = new StringBuffer();
        headerInfo.append("code:" + resultCode);
        headerInfo.append(",content:" + connection.getContent());
        headerInfo.append("response:" + connection.getResponseMessage());
        final String contentEncoding = connection.getContentEncoding();
        if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
            gzipEncoded = true;
        } else {
            gzipEncoded = false;
        }
        // Any status other than 200 throws HttpStatusException with the code, including other 2xx
        // codes such as 204. The header summary is logged only on success.
        if (resultCode != HttpURLConnection.HTTP_OK) {
            throw new HttpStatusException(resultCode);
        } else {
            AppLogger.log("" + headerInfo.toString());
            return connection.getInputStream();
        }
    }

    /**
     * Wraps another X509 trust manager and passes client checks and accepted issuers through to it
     * unchanged.
     */
    class ExpiryTolerantTrustManager implements X509TrustManager {

        private X509TrustManager delegate = null;

        ExpiryTolerantTrustManager(X509TrustManager trustManager) {
            this.delegate = trustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // When the delegate rejects a server chain, the cause chain is walked. If any cause is
            // an expired or not-yet-valid certificate error, the check returns normally and the
            // chain is accepted. Otherwise a CertificateException is rethrown as is, and any other
            // error is replaced by a new CertificateException with no message.
            AppLogger.log("... checkServerTrusted ...");
            try {
                delegate.checkServerTrusted(chain, authType);
            } catch (Throwable e) {
                AppLogger.log("... checkServerTrusted .error ...");
                CommonUtils.logError(e);
                Throwable cause = e;
                while (cause != null) {
                    if (cause instanceof CertificateExpiredException
                            || cause instanceof CertificateNotYetValidException) {
                        return;
                    }
                    cause = cause.getCause();
                }
                if (e != null && e instanceof CertificateException) {
                    AppLogger.log("  throw e;");
                    throw (CertificateException) e;
                }
                AppLogger.log("  throw new CertificateException();...");
                throw new CertificateException();
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
