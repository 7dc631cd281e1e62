/*
 * Stand-in for the maker's URL safety-level cloud service (not reachable here), which the URL
 * level plug-in (100030) asks. It serves on loopback only: GET /level?url=<url, URL-encoded>
 * answers {"url":..,"level":n,"type":".."} with the levels of c.b.libccb.model.SafeUrlInfo
 * (1 pure ... 3 normal, 4 low risk, 5 high risk, 6 malicious), or 400 for a URL without host.
 */
package com.baidu.tvshield.ac.plugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * A small URL level service. A URL gets the level of the longest host rule that matches its host
 * (the host itself or a parent domain), else a level from what the URL shows: a user name or
 * password in it 5 (credential_in_url), an IP address or a punycode (xn--) host 4 (ip_host,
 * idn_host), anything else 3 (normal). Rules come from addRule or a rules file whose lines read
 * host=level,type.
 */
public class UrlLevelServer {

    private static final class Rule {
        final String host;
        final int level;
        final String type;

        Rule(String host, int level, String type) {
            this.host = host;
            this.level = level;
            this.type = type;
        }
    }

    private final List<Rule> rules = new ArrayList<>();
    private final HttpServer server;

    /**
     * Binds to 127.0.0.1 on the given port (0 picks a free one); start() serves.
     */
    public UrlLevelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/level", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "UrlLevelServer");
            t.setDaemon(true);
            return t;
        }));
    }

    public UrlLevelServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the address the plug-in's setting takes. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Gives the host and its subdomains a level and type. */
    public synchronized UrlLevelServer addRule(String host, int level, String type) {
        rules.add(new Rule(host.toLowerCase(Locale.ROOT), level, type == null ? "" : type));
        return this;
    }

    /** Adds the rules of a properties file whose entries read host=level,type. */
    public UrlLevelServer loadRules(String path) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String[] value = String.valueOf(entry.getValue()).split(",", 2);
            addRule(String.valueOf(entry.getKey()).trim(), Integer.parseInt(value[0].trim()),
                    value.length > 1 ? value[1].trim() : "");
        }
        return this;
    }

    /**
     * The level and type of a URL, or null for one without host.
     */
    public Object[] evaluate(String url) {
        URL parsed;
        try {
            parsed = new URL(url.contains("://") ? url : "http://" + url);
        } catch (MalformedURLException e) {
            return null;
        }
        String host = parsed.getHost();
        if (host == null || host.isEmpty()) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        Rule best = null;
        synchronized (this) {
            for (Rule rule : rules) {
                boolean match = host.equals(rule.host) || host.endsWith("." + rule.host);
                if (match && (best == null || rule.host.length() > best.host.length())) {
                    best = rule;
                }
            }
        }
        if (best != null) {
            return new Object[]{best.level, best.type};
        }
        if (parsed.getUserInfo() != null) {
            return new Object[]{5, "credential_in_url"};
        }
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.startsWith("[")) {
            return new Object[]{4, "ip_host"};
        }
        if (host.startsWith("xn--") || host.contains(".xn--")) {
            return new Object[]{4, "idn_host"};
        }
        return new Object[]{3, "normal"};
    }

    private void handle(HttpExchange exchange) throws IOException {
        String url = queryParameter(exchange.getRequestURI().getRawQuery(), "url");
        Object[] result = url == null ? null : evaluate(url);
        String body;
        int status;
        if (result == null) {
            status = 400;
            body = "{\"error\":\"bad url\"}";
        } else {
            status = 200;
            body = "{\"url\":\"" + escape(url) + "\",\"level\":" + result[0]
                    + ",\"type\":\"" + escape((String) result[1]) + "\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParameter(String rawQuery, String name) throws UnsupportedEncodingException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
