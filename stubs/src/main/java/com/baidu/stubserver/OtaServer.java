/*
 * Stand-in for the maker's OTA server (not reachable from here): a small HTTP server on loopback
 * that answers the update checks of the OTA plug-in stand-in (com.baidu.stakelib.ota.OtaSdkFactory)
 * from the versions it is given, serves their packages and records the events reported to it.
 * Point the plug-in at it with the system property roo.ota.plugin.server = getUrl().
 *
 * GET  /check?pid=&version=&...  {"errno":0,"version","sha1","url","size"} when a newer version
 *                                of pid was given, else {"errno":1,"msg":"no update"}
 * GET  /package/<pid>            the package bytes
 * POST /report                   records the body; {"errno":0}
 */
package com.baidu.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loopback OTA server; start it, give it versions, read what it was asked.
 */
public final class OtaServer {

    private final HttpServer server;
    private final Map<String, Release> releases = new ConcurrentHashMap<>();
    private final List<String> checks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    /** One version of a product and its package. */
    private static final class Release {
        final String version;
        final File file;
        final String sha1;

        Release(String version, File file, String sha1) {
            this.version = version;
            this.file = file;
            this.sha1 = sha1;
        }
    }

    private OtaServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static OtaServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final OtaServer ota = new OtaServer(http);
        http.createContext("/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ota.check(exchange);
            }
        });
        http.createContext("/package/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ota.sendPackage(exchange);
            }
        });
        http.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ota.reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                respond(exchange, 200, "{\"errno\":0}");
            }
        });
        http.start();
        return ota;
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Offers version of productId with the package file; its SHA-1 is taken from the file.
     */
    public void putVersion(String productId, String version, File packageFile) throws IOException {
        releases.put(productId, new Release(version, packageFile, sha1(packageFile)));
    }

    /** The query strings of the checks received so far. */
    public List<String> getChecks() {
        synchronized (checks) {
            return new ArrayList<>(checks);
        }
    }

    /** The bodies posted to /report so far. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        checks.add(query == null ? "" : query);
        Map<String, String> params = parse(query);
        Release release = releases.get(String.valueOf(params.get("pid")));
        String current = params.get("version");
        if (release == null || compareVersions(release.version, current) <= 0) {
            respond(exchange, 200, "{\"errno\":1,\"msg\":\"no update\"}");
            return;
        }
        String url = getUrl() + "/package/" + params.get("pid");
        respond(exchange, 200, "{\"errno\":0,\"version\":\"" + release.version + "\",\"sha1\":\"" + release.sha1
                + "\",\"url\":\"" + url + "\",\"size\":" + release.file.length() + "}");
    }

    private void sendPackage(HttpExchange exchange) throws IOException {
        String pid = exchange.getRequestURI().getPath().substring("/package/".length());
        Release release = releases.get(pid);
        if (release == null || !release.file.isFile()) {
            respond(exchange, 404, "{\"errno\":404}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, release.file.length());
        OutputStream out = exchange.getResponseBody();
        Files.copy(release.file.toPath(), out);
        out.close();
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /**
     * Compares dotted numeric versions part by part; a missing or non-numeric part counts as 0.
     */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sha1(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
