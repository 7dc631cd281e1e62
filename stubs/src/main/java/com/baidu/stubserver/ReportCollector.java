/*
 * Stand-in for the maker's report collector (the server behind the encoded report URL; not
 * reachable from here): a small HTTP server on loopback that takes the report library's uploads
 * and answers {"errno":0} as the collector does. Point the uploader at it with the system property
 * roo.report.server = getUrl() + "/api/report". It keeps each request as it came (the query, e.g.
 * ?pid=&ver=&ch=&cmdid=, and the encrypted body) and decrypts nothing.
 */
package com.baidu.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The loopback report collector; start it, read the uploads it took.
 */
public final class ReportCollector {

    /** One upload: method, path with query, and body as sent. */
    public static final class Upload {
        public final String method;
        public final String pathAndQuery;
        public final String body;

        Upload(String method, String pathAndQuery, String body) {
            this.method = method;
            this.pathAndQuery = pathAndQuery;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + pathAndQuery + " (" + body.length() + " chars)";
        }
    }

    private final HttpServer server;
    private final LinkedBlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();
    private volatile String answer = "{\"errno\":0}";

    private ReportCollector(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a collector on 127.0.0.1 at a free port.
     */
    public static ReportCollector start() throws IOException {
        return start(0);
    }

    /**
     * Starts a collector on 127.0.0.1 at port (0: a free one), e.g. again at the address of one
     * that was stopped.
     */
    public static ReportCollector start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ReportCollector collector = new ReportCollector(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                collector.uploads.add(new Upload(exchange.getRequestMethod(),
                        exchange.getRequestURI().toString(), body));
                byte[] bytes = collector.answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
        return collector;
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The body of every later answer; {"errno":0} by default. */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /** Waits up to timeoutMs for the next upload; null when none came. */
    public Upload next(long timeoutMs) throws InterruptedException {
        return uploads.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Takes every upload received so far. */
    public List<Upload> drain() {
        List<Upload> list = new ArrayList<>();
        uploads.drainTo(list);
        return list;
    }

    public void stop() {
        server.stop(0);
    }
}
