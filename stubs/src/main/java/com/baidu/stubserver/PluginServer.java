/*
 * Stand-in for the maker's plug-in configuration server (the server that HttpUtil.queryOtaPlugins
 * asks; not reachable from here): a small HTTP server on loopback that answers the plug-in list
 * query with the XML it is given and serves the plug-in packages. Point the app at it with the
 * system property roo.ota.server = getUrl().
 *
 * GET       /plugins?pkg=&channel=  the plug-in list XML
 * HEAD, GET /files/<name>           a package (Content-Length on HEAD; GET honours "Range: bytes=a-b")
 */
package com.baidu.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loopback plug-in server; start it, give it the list and the packages, read what it was asked.
 */
public final class PluginServer {

    private final HttpServer server;
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String list = "<plugins/>";

    private PluginServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static PluginServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final PluginServer plugins = new PluginServer(http);
        http.createContext("/plugins", exchange -> plugins.sendList(exchange));
        http.createContext("/files/", exchange -> plugins.sendFile(exchange));
        http.start();
        return plugins;
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The XML that the list query answers. */
    public void setList(String xml) {
        list = xml;
    }

    /** Serves file as /files/name; returns its URL. */
    public String addFile(String name, File file) {
        files.put(name, file);
        return getUrl() + "/files/" + name;
    }

    /** "METHOD path?query" of every request so far. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    }

    private void sendList(HttpExchange exchange) throws IOException {
        record(exchange);
        byte[] bytes = list.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        record(exchange);
        File file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            int from = Integer.parseInt(bounds[0].trim());
            int to = bounds[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), bytes.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            bytes = Arrays.copyOfRange(bytes, from, to + 1);
            code = 206;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
