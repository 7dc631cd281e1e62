/*
 * Stand-in for the TV shield URL safety-level plug-in (id 100030; the maker's, not served),
 * written from its caller (com.baidu.wrapper.NetEnvDetectCore.queryUrlSafeLevel and
 * UrlSafeLevelCallback). The real plug-in asks the maker's cloud service; this one asks the URL
 * level service at the address of the system property tvh.urllevel.server (for example
 * http://127.0.0.1:8090). Without that setting it starts the loopback replacement UrlLevelServer
 * itself, with the rules of the file that tvh.urllevel.rules names, if any.
 */
package com.baidu.tvshield.ac.plugin;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * URL safety-level plug-in. queryUrlSafeLevel(url) returns the JSON {"0":url,"1":level,"2":type}
 * that the caller reads; a failed query throws, which the host reports through onError.
 */
public class UrlLevelPlugin {
    private static final String TAG = "UrlLevelPlugin";

    private static UrlLevelServer ownServer;

    public UrlLevelPlugin(Context context) {
    }

    /**
     * Asks the URL level service for the URL's level.
     */
    public String queryUrlSafeLevel(String url) throws IOException, JSONException {
        String address = serverAddress();
        URL query = new URL(address + "/level?url=" + URLEncoder.encode(url, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) query.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("url level service answered " + code + " for " + url);
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            JSONObject result = new JSONObject();
            result.put("0", url);
            result.put("1", answer.getInt("level"));
            result.put("2", answer.optString("type", ""));
            Log.i(TAG, "queryUrlSafeLevel " + result);
            return result.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static synchronized String serverAddress() throws IOException {
        String address = System.getProperty("tvh.urllevel.server", "").trim();
        if (!address.isEmpty()) {
            return address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
        }
        if (ownServer == null) {
            UrlLevelServer server = new UrlLevelServer(0);
            String rules = System.getProperty("tvh.urllevel.rules", "").trim();
            if (!rules.isEmpty()) {
                server.loadRules(rules);
            }
            ownServer = server.start();
            Log.i(TAG, "url level service on " + ownServer.getAddress());
        }
        return ownServer.getAddress();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
