package app.report;

import app.net.HttpClient;
import app.net.HttpRequest;

/**
 * One upload request to the collector: its settings (session) are handed to the connection when it
 * is executed.
 */
public final class ReportHttp {

    /**
     * The request's settings and its connection. A timeout of 0 or less keeps the connection's
     * own; a null body sends none.
     */
    public static final class Session {
        public int readTimeout = -1;
        public int connectTimeout = -1;
        public String body;
        public final HttpClient connection;

        Session(HttpClient connection) {
            this.connection = connection;
        }
    }

    public final Session session;

    /**
     * Opens nothing yet; a malformed url throws here.
     */
    public ReportHttp(String url) {
        session = new Session(new HttpRequest(url));
    }

    /**
     * Applies the session's settings and sends the request (see HttpClient.execute); returns the
     * HTTP status.
     */
    public int execute(int type, String method) {
        HttpClient connection = session.connection;
        if (session.readTimeout > 0) {
            connection.setReadTimeout(session.readTimeout);
        }
        if (session.connectTimeout > 0) {
            connection.setConnectTimeout(session.connectTimeout);
        }
        if (session.body != null) {
            connection.setBody(session.body);
        }
        return connection.execute(type, method);
    }

    public void close() {
        session.connection.close();
    }
}
