package com.baidu.common.network;

import android.content.Context;

import com.baidu.common.ChannelUtil;
import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls over HttpURLConnection, for callers that run on their own threads. The OTA
 * configuration server, which also lists the plug-ins, is RetrofitClient's BASE_URL unless the
 * system property roo.ota.server names another.
 */
public final class HttpUtil {

    private static final String TAG = "HttpUtil";

    private HttpUtil() {
    }

    /**
     * The status code and body of a response; code is -1 and response "" when the request failed.
     */
    public static class HttpResult {
        public int code = -1;
        public String response = "";
    }

    /**
     * Asks the OTA configuration server for the switch named name of product pid, posting the body
     * that RetrofitClient.OtaServiceBody describes plus the device's MAC address.
     */
    public static HttpResult postOta(Context context, int pid, String clientver, String channel, String name, String mac) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            JSONObject body = new JSONObject();
            body.put("pt", 1);
            body.put("pid", pid);
            body.put("chs", "tv");
            body.put("clientver", clientver);
            body.put("channel", channel);
            body.put("name", name);
            body.put("mac", mac);
            String server = System.getProperty("roo.ota.server", RetrofitClient.INSTANCE.BASE_URL);
            connection = (HttpURLConnection) new URL(server + "/config_delivery").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            result.code = connection.getResponseCode();
            in = result.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.response = readAll(in);
        } catch (Exception e) {
            BDLog.w(TAG, "postOta failed: " + e);
        } finally {
            QuietlyClose.close(out);
            QuietlyClose.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Asks the OTA configuration server for the list of plug-ins offered to this app, as the XML
     * that PluginXmlParser reads; the request names the app's package and channel.
     */
    public static HttpResult queryOtaPlugins(Context context) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            String server = System.getProperty("roo.ota.server", RetrofitClient.INSTANCE.BASE_URL);
            String query = "pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&channel=" + URLEncoder.encode(ChannelUtil.getChannel(context), "UTF-8");
            connection = (HttpURLConnection) new URL(server + "/plugins?" + query).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            result.code = connection.getResponseCode();
            in = result.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.response = readAll(in);
        } catch (Exception e) {
            BDLog.w(TAG, "queryOtaPlugins failed: " + e);
        } finally {
            QuietlyClose.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
