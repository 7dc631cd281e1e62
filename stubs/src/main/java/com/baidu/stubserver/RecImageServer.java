/*
 * Stand-in for the maker's image recognition server (behind the recognition SDK; not reachable
 * from here): a small HTTP server on loopback that answers each picture posted to it from the list
 * it is given, keyed by the picture's MD5, in the shapes that the Cast app's result screen reads.
 * Point the SDK stand-in (com.baidu.recimage.RecImageManager) at it with the system property
 * recimage.server = getUrl().
 *
 * POST /recognize      body: the picture. A listed picture: {"data":"<JSON string: {"face_num":N,
 *                      "face_info":"<JSON string: [{face_x, face_y, face_w, face_h, "baike":
 *                      "<JSON string: {ne, birth, zy, abstract, gender}>"}]>"}>"}; any other:
 *                      {"error_msg":"未找到请求的相关信息"}
 * POST /racecompeting  body: the picture. {"result_num":N,"result":[{"location":{left, top, width,
 *                      height}, age, gender, beauty, glasses_probability, glasses,
 *                      expression_probablity, expression, rotation_angle}]}; N is 0 for a picture
 *                      not listed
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loopback recognition server; start it and list the people and contestants of each picture.
 */
public final class RecImageServer {

    /** The system property the SDK stand-in reads the server address from. */
    public static final String PROPERTY = "recimage.server";

    private static final String NOT_FOUND = "未找到请求的相关信息";

    private final HttpServer server;
    private final Map<String, JSONArray> people = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> contestants = new ConcurrentHashMap<>();

    private RecImageServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static RecImageServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final RecImageServer recognition = new RecImageServer(http);
        http.createContext("/recognize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                recognition.answer(exchange, false);
            }
        });
        http.createContext("/racecompeting", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                recognition.answer(exchange, true);
            }
        });
        http.start();
        return recognition;
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Lists a person whom recognition finds in the picture with this MD5 (hex): the face's box and
     * the person's encyclopedia entry (gender "male" or "female").
     */
    public void addPerson(String pictureMd5, int x, int y, int width, int height, String name, String birth,
                          String occupation, String summary, String gender) throws JSONException {
        JSONObject baike = new JSONObject().put("ne", name).put("birth", birth).put("zy", occupation)
                .put("abstract", summary).put("gender", gender);
        faces(people, pictureMd5).put(new JSONObject().put("face_x", x).put("face_y", y).put("face_w", width)
                .put("face_h", height).put("baike", baike.toString()));
    }

    /**
     * Lists a face that the looks contest rates in the picture with this MD5 (hex): its box, age,
     * gender ("male" or "female"), beauty (0 to 100), glasses (0 none, 1 glasses, 2 sunglasses),
     * expression (0 none, 1 or more a smile) and rotation in degrees, each told with certainty.
     */
    public void addContestant(String pictureMd5, int left, int top, int width, int height, double age, String gender,
                              double beauty, int glasses, int expression, int rotation) throws JSONException {
        JSONObject location = new JSONObject().put("left", left).put("top", top).put("width", width).put("height", height);
        faces(contestants, pictureMd5).put(new JSONObject().put("location", location).put("age", age)
                .put("gender", gender).put("beauty", beauty).put("glasses_probability", 1.0).put("glasses", glasses)
                .put("expression_probablity", 1.0).put("expression", expression).put("rotation_angle", rotation));
    }

    private static JSONArray faces(Map<String, JSONArray> list, String pictureMd5) {
        return list.computeIfAbsent(pictureMd5.toLowerCase(), md5 -> new JSONArray());
    }

    private void answer(HttpExchange exchange, boolean contest) throws IOException {
        String md5 = md5(exchange.getRequestBody().readAllBytes());
        JSONObject json = new JSONObject();
        try {
            if (contest) {
                JSONArray faces = contestants.getOrDefault(md5, new JSONArray());
                json.put("result_num", faces.length()).put("result", faces);
            } else if (people.containsKey(md5)) {
                JSONArray faces = people.get(md5);
                json.put("data", new JSONObject().put("face_num", faces.length()).put("face_info", faces.toString()).toString());
            } else {
                json.put("error_msg", NOT_FOUND);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
