/*
 * Stand-in for the maker's cloud scan servers (virus cloud scan, virus-library update, BDE
 * scan, exception and report uploads), which this machine cannot reach. A small HTTP server on
 * 127.0.0.1 that speaks the request and response format of the engine's cloud client
 * (com.baidu.security.engine.cloud.*, engine.request.*): it judges the file hashes it is sent
 * against the virus list it is given. Point the engine at it with the system property
 * "avp.server.domain" set to {@link #getBaseUrl()}.
 */
package com.baidu.security.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loopback cloud scan server.
 * <ul>
 * <li>POST /v3/security/scan: encrypted {"usfl","avscantype","param"}, where param is a JSON
 * array of {"apk_md5", ...}. Answers, encrypted, {"response":{"data":[{"apk_md5","level",
 * "names"}],"viruses":[{"name","rating","risk","privacy","action","style","behavior"}],
 * "behavior":[],"style":[],"action":[]}}: a listed hash gets its virus and level, any other hash
 * level 1 (safe).</li>
 * <li>POST /v1/security/upgrade: answers, encrypted, the virus library set with
 * {@link #setVirusLibrary}, or vid 0 (nothing newer); the library itself is served at
 * /download/viruslib.</li>
 * <li>GET /v1/bde/v and POST /v1/bde/scan: plain JSON; BDE features cannot be judged here, so
 * the scan answers no data.</li>
 * <li>Any other path (uploads, reports): 200 with an encrypted {"response":{"data":[]}}.</li>
 * </ul>
 * The body cipher is the engine's own: by default the server calls the app's
 * com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr (cecDecData / cecEncData) by
 * reflection, so it must run in the same class path as the app; a {@link Codec} can be given
 * instead.
 */
public class CloudScanStubServer {

    /**
     * Body cipher of the cloud requests and responses.
     */
    public interface Codec {
        /** Decrypts a request body to text. */
        String decode(byte[] body);

        /** Encrypts response text to the body bytes. */
        byte[] encode(String text);
    }

    private static final String MGR = "com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr";

    private final Map<String, Virus> viruses = new ConcurrentHashMap<>();
    private final List<String> receivedMd5s = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Codec codec;
    private HttpServer server;
    private volatile int libVid = 0;
    private volatile String libName;
    private volatile byte[] libContent;

    /**
     * A server that uses the app's own cloud cipher.
     */
    public CloudScanStubServer() {
        this(new ReflectiveCodec());
    }

    /**
     * A server that uses the given cipher.
     */
    public CloudScanStubServer(Codec codec) {
        this.codec = codec;
    }

    /**
     * Lists a file hash (the lowercase hex MD5 of the whole file) as a virus.
     *
     * @param md5   file hash
     * @param name  virus name
     * @param level 2 low risk, 3 high risk, 4 malicious
     * @param risks risk tags, such as "Privacy", "Payment", "Remote"
     * @return this server
     */
    public CloudScanStubServer addVirus(String md5, String name, int level, String... risks) {
        viruses.put(md5.toLowerCase(), new Virus(name, level, risks));
        return this;
    }

    /**
     * Offers a virus library newer than the app's: vid must be above the local version (1 at
     * first) for the app to download it.
     */
    public CloudScanStubServer setVirusLibrary(int vid, String name, byte[] content) {
        this.libVid = vid;
        this.libName = name;
        this.libContent = content;
        return this;
    }

    /**
     * Starts listening on 127.0.0.1 at a free port.
     */
    public void start() throws IOException {
        start(0);
    }

    /**
     * Starts listening on 127.0.0.1 at the given port (0 for a free one). A fixed port keeps the
     * base URL the same across runs in one process, which matters because some engine classes
     * read their URLs once, when they load.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Stops the server.
     */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Base URL to put into the "avp.server.domain" system property, ending with "/".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * File hashes received by the scan endpoint, in order.
     */
    public List<String> getReceivedMd5s() {
        synchronized (receivedMd5s) {
            return new ArrayList<>(receivedMd5s);
        }
    }

    /**
     * Number of requests received on a path, such as "/v3/security/scan".
     */
    public int getRequestCount(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        try {
            switch (path) {
                case "/v3/security/scan":
                    answer = codec.encode(scan(codec.decode(body)).toString());
                    break;
                case "/v1/security/upgrade":
                    answer = codec.encode(upgrade().toString());
                    break;
                case "/download/viruslib":
                    answer = libContent != null ? libContent : new byte[0];
                    break;
                case "/v1/bde/v":
                    answer = new JSONObject().put("response", new JSONObject().put("data", "1"))
                            .toString().getBytes(StandardCharsets.UTF_8);
                    break;
                case "/v1/bde/scan":
                    answer = new JSONObject().put("response", new JSONObject()
                            .put("data", new JSONArray()).put("viruses", new JSONArray()))
                            .toString().getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    answer = codec.encode(new JSONObject().put("response",
                            new JSONObject().put("data", new JSONArray())).toString());
                    break;
            }
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject scan(String request) throws JSONException {
        JSONObject req = new JSONObject(request);
        JSONArray param = new JSONArray(req.getString("param"));
        JSONArray data = new JSONArray();
        Map<String, Virus> found = new LinkedHashMap<>();
        for (int i = 0; i < param.length(); i++) {
            String md5 = param.getJSONObject(i).optString("apk_md5").toLowerCase();
            receivedMd5s.add(md5);
            Virus virus = viruses.get(md5);
            JSONObject item = new JSONObject().put("apk_md5", md5);
            if (virus != null) {
                item.put("level", String.valueOf(virus.level));
                item.put("names", new JSONArray().put(virus.name));
                found.put(virus.name, virus);
            } else {
                item.put("level", "1");
                item.put("names", new JSONArray());
            }
            data.put(item);
        }
        JSONArray virusArray = new JSONArray();
        for (Virus virus : found.values()) {
            JSONArray risks = new JSONArray();
            for (String risk : virus.risks) {
                risks.put(risk);
            }
            virusArray.put(new JSONObject().put("name", virus.name)
                    .put("rating", String.valueOf(virus.level)).put("risk", risks)
                    .put("privacy", new JSONArray()).put("action", new JSONArray())
                    .put("style", new JSONArray()).put("behavior", new JSONArray()));
        }
        return new JSONObject().put("response", new JSONObject().put("data", data)
                .put("viruses", virusArray).put("behavior", new JSONArray())
                .put("style", new JSONArray()).put("action", new JSONArray()));
    }

    private JSONObject upgrade() throws JSONException {
        JSONObject o = new JSONObject().put("vid", libVid).put("request_id", "stub")
                .put("network_type", "0");
        if (libContent != null) {
            o.put("name", libName).put("md5", md5(libContent))
                    .put("url", getBaseUrl() + "download/viruslib");
        }
        return o;
    }

    private static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Virus {
        final String name;
        final int level;
        final String[] risks;

        Virus(String name, int level, String[] risks) {
            this.name = name;
            this.level = level;
            this.risks = risks == null ? new String[0] : risks;
        }
    }

    /**
     * Calls the app's cloud cipher, CloudInfo5KeysMgr.getInstance().cecDecData / cecEncData.
     */
    private static final class ReflectiveCodec implements Codec {

        private Object mgr() throws ReflectiveOperationException {
            return Class.forName(MGR).getMethod("getInstance").invoke(null);
        }

        @Override
        public String decode(byte[] body) {
            try {
                Object mgr = mgr();
                Method m = mgr.getClass().getMethod("cecDecData", byte[].class);
                return (String) m.invoke(mgr, (Object) body);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no cloud cipher in the class path", e);
            }
        }

        @Override
        public byte[] encode(String text) {
            try {
                Object mgr = mgr();
                Method m = mgr.getClass().getMethod("cecEncData", byte[].class);
                return (byte[]) m.invoke(mgr, (Object) text.getBytes(StandardCharsets.UTF_8));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no cloud cipher in the class path", e);
            }
        }
    }
}
