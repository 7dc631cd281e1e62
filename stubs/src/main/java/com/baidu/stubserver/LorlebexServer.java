/*
 * Stand-in for the lorlebex cloud scan servers (the vendor's, per region; not reachable from here):
 * a small HTTP server on loopback that speaks what the project's scan client
 * (com.lorlebex.sdk.scanner.CloudScanClient over ServerClient) sends and parses, and judges the
 * APK hashes it is sent against the virus list it is given. Point the client at it with the
 * system property lorlebex.server = getUrl().
 *
 * GET  /v1/sdkinfo  Cache-Control: max-age=0 (so the client asks again before each scan);
 *                   {"api_version":"1","stat":["device_id"],"desc":{"url":"<url>/v1/desc"}}
 * GET  /v1/desc     {"ver":"<n>","desc":{"<vid>":{"name","score","desc":{"zh","en"},
 *                   "cat":{"zh","en"}}}} for the viruses given
 * POST /v1/scan     {"pks":[{"md5":"<32 hex>",...},...],...} answers {"pks":[{"md5":"<key>","vid",
 *                   "up","dp","paymentrisk":[]}]} for the listed hashes only (any other hash is
 *                   clean); the key is the 8 characters 0-2, 15-16 and 29-31 of the hash
 * Every request must carry the X-TL-APIKEY header; when a key is set with setApiKey, another key
 * gets 401.
 */
package com.baidu.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The loopback lorlebex server; start it, list viruses, read what it was sent.
 */
public final class LorlebexServer {

    /** The system property the scan client reads its server address from. */
    public static final String PROPERTY = "lorlebex.server";

    private final HttpServer server;
    private final Map<String, Virus> viruses = new ConcurrentHashMap<>();
    private final AtomicInteger nextVid = new AtomicInteger(1);
    private final List<String> receivedMd5s = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> scanRequests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String apiKey;

    /** One listed virus. */
    private static final class Virus {
        final int vid;
        final String name;
        final int score;
        final String category;
        final String description;

        Virus(int vid, String name, int score, String category, String description) {
            this.vid = vid;
            this.name = name;
            this.score = score;
            this.category = category;
            this.description = description;
        }
    }

    private LorlebexServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static LorlebexServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final LorlebexServer lorlebex = new LorlebexServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lorlebex.handle(exchange);
            }
        });
        http.start();
        return lorlebex;
    }

    /** The base URL, e.g. http://127.0.0.1:40123, for the lorlebex.server property. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Lists an APK hash (the hex MD5 of the whole file) as a virus with a score (the client's
     * risk score; higher is worse), category "Malware" and a plain description.
     */
    public LorlebexServer addVirus(String md5, String name, int score) {
        return addVirus(md5, name, score, "Malware", "This app contains " + name);
    }

    /**
     * Lists an APK hash as a virus with its score, English category and description (the Chinese
     * ones are the same text).
     */
    public LorlebexServer addVirus(String md5, String name, int score, String category, String description) {
        viruses.put(md5.toLowerCase(), new Virus(nextVid.getAndIncrement(), name, score, category, description));
        return this;
    }

    /** Requires this API key from now on (null: any key). */
    public void setApiKey(String key) {
        this.apiKey = key;
    }

    /** The full hashes received by /v1/scan, in order. */
    public List<String> getReceivedMd5s() {
        synchronized (receivedMd5s) {
            return new ArrayList<>(receivedMd5s);
        }
    }

    /** The bodies posted to /v1/scan, in order. */
    public List<String> getScanRequests() {
        synchronized (scanRequests) {
            return new ArrayList<>(scanRequests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String key = exchange.getRequestHeaders().getFirst("X-TL-APIKEY");
        if (key == null || (apiKey != null && !apiKey.equals(key))) {
            respond(exchange, 401, "{\"error\":\"invalid key\"}");
            return;
        }
        try {
            switch (path) {
                case "/v1/sdkinfo":
                    exchange.getResponseHeaders().set("Cache-Control", "max-age=0");
                    respond(exchange, 200, new JSONObject().put("api_version", "1")
                            .put("stat", new JSONArray().put("device_id"))
                            .put("desc", new JSONObject().put("url", getUrl() + "/v1/desc")).toString());
                    break;
                case "/v1/desc":
                    respond(exchange, 200, descriptions().toString());
                    break;
                case "/v1/scan":
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        respond(exchange, 405, "{}");
                        break;
                    }
                    respond(exchange, 200, scan(new String(body, StandardCharsets.UTF_8)).toString());
                    break;
                default:
                    respond(exchange, 404, "{}");
                    break;
            }
        } catch (JSONException | RuntimeException e) {
            respond(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private JSONObject descriptions() throws JSONException {
        JSONObject desc = new JSONObject();
        for (Virus virus : viruses.values()) {
            desc.put(String.valueOf(virus.vid), new JSONObject().put("name", virus.name).put("score", virus.score)
                    .put("desc", new JSONObject().put("zh", virus.description).put("en", virus.description))
                    .put("cat", new JSONObject().put("zh", virus.category).put("en", virus.category)));
        }
        return new JSONObject().put("ver", String.valueOf(viruses.size())).put("desc", desc);
    }

    private JSONObject scan(String request) throws JSONException {
        scanRequests.add(request);
        JSONArray pks = new JSONObject(request).getJSONArray("pks");
        JSONArray found = new JSONArray();
        for (int i = 0; i < pks.length(); i++) {
            String md5 = pks.getJSONObject(i).getString("md5").toLowerCase();
            receivedMd5s.add(md5);
            Virus virus = viruses.get(md5);
            if (virus != null && md5.length() >= 32) {
                found.put(new JSONObject().put("md5", md5.substring(0, 3) + md5.substring(15, 17) + md5.substring(29, 32))
                        .put("vid", virus.vid).put("up", false).put("dp", false).put("paymentrisk", new JSONArray()));
            }
        }
        return new JSONObject().put("pks", found);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
