/*
 * Performs one HTTP or HTTPS request on top of HttpURLConnection and follows up to five redirects
 * itself. The final connection and input stream stay on the object until close is called. A caller
 * sets timeouts, headers and body through the setters, then calls execute with a read mode and a
 * method. execute returns the status code, and in mode 1 it also stores the UTF-8 response text
 * for getResponseBody. For HTTPS, each host gets one verifier, cached in a static map shared by
 * every instance, which checks the certificate against that host name.
 */
package app.net;

import android.text.TextUtils;

import app.report.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpRequest implements HttpClient {
    public final URL url;
    public final String host;
    public final boolean secure;
    public int readTimeout = 20000;
    public int connectTimeout = 20000;
    public byte[] body;
    public final Map<String, String> headers = new HashMap<>();
    /**
     * Static and concurrent, so it is shared by all requests on all threads; it is keyed by host
     * name, filled lazily in execute, and never cleared here.
     */
    public static Map<String, HostnameVerifier> verifiers = new ConcurrentHashMap<>();

    /**
     * connection and inputStream are set only once a non-redirect response arrives, and close
     * releases them; responseBody is set only in read mode 1.
     */
    public HttpURLConnection connection;
    public String responseBody;
    public InputStream inputStream;

    public HttpRequest(String url) {
        try {
            this.url = new URL(url);
            this.host = this.url.getHost();
            this.secure = url.startsWith("https");
        } catch (Throwable throwable) {
            // rethrow always throws, so the MalformedURLException from URL escapes unchecked; the
            // throw keyword only satisfies definite assignment of the final fields.
            throw rethrow(throwable);
        }
    }

    @Override
    public int execute(int type, String method) {
        try {
            URL url = this.url;
            String host = this.host;

            // Each pass is one hop, so at most five connections are opened; for example, a 302
            // followed by a 200 returns 200 and logs redirect=2.
            for (int i = 0; i < 5; ++i) {
                HttpURLConnection conn;

                if (this.secure) {
                    HttpsURLConnection secsConn = (HttpsURLConnection) url.openConnection();
                    // Set from the current hop's host, which changes after each redirect.
                    secsConn.setRequestProperty("Host", host);
                    HostnameVerifier verifier = null;

                    if (!TextUtils.isEmpty(host)) {
                        verifier = verifiers.get(host);

                        // get-then-put is not atomic, so two threads may each build a verifier;
                        // the last put wins, and both behave the same because they hold only the
                        // host name.
                        if (verifier == null) {
                            verifier = new PinnedHostnameVerifier(host);
                            verifiers.put(host, verifier);
                        }
                    }

                    secsConn.setHostnameVerifier(verifier);
                    conn = secsConn;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Host", host);
                }

                conn.setReadTimeout(this.readTimeout);
                conn.setConnectTimeout(this.connectTimeout);
                conn.setRequestMethod(method);
                // Automatic redirects are off so that the loop can reapply the Host header, the
                // headers, the body and the host's verifier on every hop.
                conn.setInstanceFollowRedirects(false);

                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }

                // The body is written again on every hop, including after a 303.
                if (this.body != null) {
                    if (!conn.getDoOutput()) {
                        conn.setDoOutput(true);
                    }

                    OutputStream out = conn.getOutputStream();
                    out.write(this.body);
                    out.close();
                }

                // Sends the request and blocks, bounded by the two timeouts.
                int responseCode = conn.getResponseCode();

                LogUtil.debug("httpCode=%d, redirect=%d", responseCode, i + 1);

                // 308 is not in this list, so it is returned as a final code.
                boolean isRedirect = responseCode == 301 || responseCode == 302
                    || responseCode == 303 || responseCode == 307;

                if (!isRedirect) {
                    InputStream inputStream = null;

                    try {
                        // Stored before reading so that close can disconnect it even when reading
                        // fails.
                        this.connection = conn;

                        // Throws for error statuses; the outer catch then closes the error stream
                        // and the status is still returned, with responseBody left unchanged.
                        inputStream = conn.getInputStream();
                        this.inputStream = inputStream;

                        if (type == 2) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            int len;

                            while ((len = inputStream.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                            }

                            baos.close();
                            baos.toByteArray();
                        } else if (type == 1) {
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[4096];
                                int len;

                                while ((len = inputStream.read(buffer)) != -1) {
                                    baos.write(buffer, 0, len);
                                }

                                this.responseBody = baos.toString("UTF-8");
                                baos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A read failure in mode 1 leaves an empty string rather than
                                // null.
                                this.responseBody = "";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        InputStream errorStream = conn.getErrorStream();

                        if (errorStream != null) {
                            errorStream.close();
                        }
                    }

                    conn.getContentLength();

                    return responseCode;
                } else {
                    String location = conn.getHeaderField("Location");
                    // Resolves a relative Location against the current hop's URL, so "/next" keeps
                    // the current scheme and host.
                    url = new URL(url, location);
                    host = url.getHost();

                    LogUtil.info("location=%s,host=%s", location, host);

                    // Each redirect's connection is released before the next hop opens.
                    conn.disconnect();
                }
            }

            return 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void close() {
        InputStream input = this.inputStream;

        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpURLConnection connection = this.connection;

        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public void setBody(String body) {
        try {
            this.body = body.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.headers.put(key, value);
        }
    }

    @Override
    public String getResponseBody() {
        return this.responseBody;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat T as RuntimeException at call sites, so the
        // original checked exception propagates unchanged and callers can write throw
        // rethrow(...).
        throw (T) thrown;
    }

    /**
     * Ignores the hostname the TLS layer passes in and asks the platform default verifier whether
     * the session's certificate matches the host this verifier was built with.
     */
    public static class PinnedHostnameVerifier implements HostnameVerifier {

        public final String host;

        public PinnedHostnameVerifier(String host) {
            this.host = host;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

            return verifier.verify(this.host, session);
        }
    }
}
