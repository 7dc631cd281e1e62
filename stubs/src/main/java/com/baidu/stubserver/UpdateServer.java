/*
 * Stand-in for the maker's update server ("phoenix.fcgi", not reachable from here) that the Cast
 * app asks for its own new version (comp_names=rootvupdate), the partner-app list
 * (videocooperationpkg, thirdpkg) and the player libraries (NetLoad): a small HTTP server on
 * loopback that answers each component with the JSON it is given, wrapped the way the app parses
 * it, and serves the files it is given. Point the app at it with the system property
 * roo.update.server = getUrl().
 *
 * GET /bin/phoenix.fcgi?...&comp_names=<name>&...   <?xml ...?><result>JSON</result>, or an empty
 *                                                    <result></result> for a name without JSON
 * GET /files/<name>                                  the bytes given for name (404 without); with
 *                                                    a Range header bytes=a-b or bytes=a-, 206 and
 *                                                    that part (416 for a range past the end)
 */
package com.baidu.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loopback update server; start it, give it answers and files, read what it was asked.
 */
public final class UpdateServer {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>";
    private static final String XML_END = "</result>";

    private final HttpServer server;
    private final Map<String, String> results = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static UpdateServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final UpdateServer update = new UpdateServer(http);
        http.createContext("/bin/phoenix.fcgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                update.answer(exchange);
            }
        });
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                update.sendFile(exchange);
            }
        });
        http.start();
        return update;
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The JSON to answer for a component (comp_names), e.g. for "rootvupdate"
     * {"version":"2.0.0","url":getFileUrl("rootv.apk"),"md5":"..."}; null removes it.
     */
    public void setResult(String compName, String json) {
        if (json == null) {
            results.remove(compName);
        } else {
            results.put(compName, json);
        }
    }

    /** Serves data at getFileUrl(name). */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** The URL that serves the file given as name. */
    public String getFileUrl(String name) {
        return getUrl() + "/files/" + name;
    }

    /** The query strings of the phoenix.fcgi requests received so far. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? "" : query);
        String comp = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("comp_names=")) {
                    comp = URLDecoder.decode(pair.substring("comp_names=".length()), "UTF-8");
                }
            }
        }
        String json = comp == null ? null : results.get(comp);
        respond(exchange, 200, "text/xml; charset=utf-8",
                (XML_HEAD + (json == null ? "" : json) + XML_END).getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            int from = Integer.parseInt(bounds[0].trim());
            int to = bounds[1].trim().isEmpty() ? data.length - 1
                    : (int) Math.min(Long.parseLong(bounds[1].trim()), data.length - 1);
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            respond(exchange, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
            return;
        }
        respond(exchange, 200, "application/octet-stream", data);
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
