package app.net;

/**
 * One HTTP exchange: set it up, execute it, read the answer, close it.
 */
public interface HttpClient {

    /**
     * Sends the request with method (e.g. "POST") and returns the HTTP status; type 1 keeps the
     * answer as text (getResponseBody), type 2 reads it and keeps nothing.
     */
    int execute(int type, String method);

    void close();

    void setConnectTimeout(int timeout);

    void setReadTimeout(int readTimeout);

    void setBody(String body);

    void addHeader(String key, String value);

    /**
     * The answer's text after execute with type 1; null before.
     */
    String getResponseBody();
}
