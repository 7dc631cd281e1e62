/*
 * Stand-in for the OTA plug-in's factory com.baidu.stakelib.ota.OtaSdkFactory (the maker's OTA
 * SDK, shipped to the host as an asset apk, merged into its class loader and reached by
 * reflection; not served). The plug-in is built against the host's plug-in contract
 * com.baidu.commonlib.interfaces, which lives in the app, so this stand-in implements that
 * contract at run time with java.lang.reflect.Proxy, as a loaded plug-in would.
 *
 * Its agents do the work for real on this machine: the update check asks the OTA server named by
 * the system property roo.ota.plugin.server (a base URL such as http://127.0.0.1:8123; the small
 * loopback replacement com.baidu.stubserver.OtaServer answers it), the package is downloaded into
 * the host's upgrade path, the upgrade hands it to the host's IUpgradeInterface, and the end of
 * each stage is told to the host's OtaManagerService$ReportBroadReceiver. Without the property
 * every check fails with "no ota server": no outside address is called.
 */
package com.baidu.stakelib.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.otaplugin.utils.PackageUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives the host its IOtaSdkHelper.
 */
public final class OtaSdkFactory {

    /** System property with the base URL of the OTA server. */
    public static final String SERVER_PROPERTY = "roo.ota.plugin.server";

    static final String TAG = "saturn_ota";
    private static final String CONTRACT = "com.baidu.commonlib.interfaces.";
    private static final String REPORT_RECEIVER = "com.baidu.otasdk.ota.OtaManagerService$ReportBroadReceiver";
    /** State reported to the host when a download ends. */
    static final int CMD_DOWNLOAD_END = 1003;
    /** State reported to the host when an upgrade ends; the host then broadcasts the result. */
    static final int CMD_UPGRADE_END = 1004;

    private static Object instance;

    private OtaSdkFactory() {
    }

    /**
     * The process-wide helper, made on first use, implementing the host's IOtaSdkHelper.
     */
    public static synchronized Object getInst(Context context, String sdkVersion) throws ClassNotFoundException {
        if (instance == null) {
            Class<?> helperType = contract("IOtaSdkHelper");
            instance = Proxy.newProxyInstance(helperType.getClassLoader(), new Class<?>[]{helperType},
                    new Helper(context.getApplicationContext() == null ? context : context.getApplicationContext(),
                            sdkVersion));
        }
        return instance;
    }

    static Class<?> contract(String name) throws ClassNotFoundException {
        return Class.forName(CONTRACT + name, false, OtaSdkFactory.class.getClassLoader());
    }

    /**
     * Calls method of the host contract interface on target, so that private host classes can be
     * called as well.
     */
    static Object callContract(Object target, String type, String method, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            return contract(type).getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            Log.e(TAG, "call " + type + "." + method + ": " + e);
            return null;
        }
    }

    static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Tells the host's ReportBroadReceiver that the task of productId reached state cmdId.
     */
    static void reportState(Context context, String productId, int cmdId) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), REPORT_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putString("report_broadcast_bundle_pid", productId);
        bundle.putInt("report_broadcast_bundle_cmdid", cmdId);
        intent.putExtra("report_broadcast_bundle", bundle);
        context.sendBroadcast(intent);
    }

    private static boolean isObjectMethod(Method method) {
        return method.getDeclaringClass() == Object.class;
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "OtaStandIn@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    /**
     * The IOtaSdkHelper: keeps the upgrade path and options and makes agents.
     */
    static final class Helper implements InvocationHandler {
        final Context context;
        final String sdkVersion;
        final Map<Integer, String> extOptions = new HashMap<>();
        volatile String upgradePath;

        Helper(Context context, String sdkVersion) {
            this.context = context;
            this.sdkVersion = sdkVersion;
            this.upgradePath = context.getFilesDir().getPath();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (isObjectMethod(method)) {
                return objectMethod(proxy, method, args);
            }
            switch (method.getName()) {
                case "getInst": {
                    Class<?> agentType = contract("IOtaAgent");
                    Agent agent = new Agent(this, (String) args[0], (String) args[1], (String) args[2], args[3],
                            args.length > 4 ? args[4] : null);
                    return Proxy.newProxyInstance(agentType.getClassLoader(), new Class<?>[]{agentType}, agent);
                }
                case "setUpgradePath":
                    upgradePath = (String) args[0];
                    return null;
                case "setExtOption":
                    extOptions.put((Integer) args[0], (String) args[1]);
                    return null;
                case "report":
                    report((String) args[0]);
                    return null;
                default:
                    // setAutoCheck, setLogLevel, setLogPath, setSilentUpgradeTime: nothing to do
                    // here.
                    return null;
            }
        }

        /**
         * Posts an event of the host to the OTA server's /report.
         */
        private void report(final String event) {
            final String server = server();
            if (server == null) {
                Log.w(TAG, "no ota server, report dropped");
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(server + "/report").openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(30000);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(event.getBytes(StandardCharsets.UTF_8));
                        out.close();
                        Log.d(TAG, "report " + connection.getResponseCode());
                    } catch (Exception e) {
                        Log.w(TAG, "report failed: " + e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }, "ota-report").start();
        }
    }

    /**
     * One product's IOtaAgent: check, download and upgrade, each on a thread of its own.
     */
    static final class Agent implements InvocationHandler {
        final Helper helper;
        final String deviceId;
        final String productId;
        final String productKey;
        final Object systemInfo;
        final Object upgradeInterface;
        final Map<String, String> metaFields = new LinkedHashMap<>();
        volatile JSONObject update;
        volatile boolean aborted;

        Agent(Helper helper, String deviceId, String productId, String productKey, Object systemInfo,
              Object upgradeInterface) {
            this.helper = helper;
            this.deviceId = deviceId;
            this.productId = productId;
            this.productKey = productKey;
            this.systemInfo = systemInfo;
            this.upgradeInterface = upgradeInterface;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (isObjectMethod(method)) {
                return objectMethod(proxy, method, args);
            }
            switch (method.getName()) {
                case "getSdkInfo":
                    return helper.sdkVersion;
                case "getProductId":
                    return productId;
                case "addExtMetaData":
                case "addReqMetaField":
                    metaFields.put((String) args[0], (String) args[1]);
                    return null;
                case "config":
                    if (args[0] != null) {
                        metaFields.putAll((Map<String, String>) args[0]);
                    }
                    return null;
                case "checkUpdate":
                    checkUpdate(args[0], args.length > 1);
                    return null;
                case "downLoad":
                    aborted = false;
                    download(args[0]);
                    return null;
                case "downLoadAbort":
                    aborted = true;
                    return null;
                case "upgrade":
                    if (args.length > 1) {
                        upgrade((String) args[0], args[1]);
                    } else {
                        upgrade(PackageUtil.getUpdateFile(productId), args[0]);
                    }
                    return null;
                default:
                    return null;
            }
        }

        private String currentVersion() {
            Object version = callContract(systemInfo, "ISystemInfo", "getVersion", new Class<?>[0]);
            return version == null ? "0.0.0.0" : version.toString();
        }

        /**
         * Asks the server's /check for a version newer than the current one. A newer version is
         * passed to the listener's onSuccess as JSON {version, sha1, url}; anything else is a
         * failure.
         */
        private void checkUpdate(final Object listener, final boolean extended) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String current = currentVersion();
                    String error;
                    try {
                        String server = server();
                        if (server == null) {
                            throw new IllegalStateException("no ota server");
                        }
                        StringBuilder query = new StringBuilder(server).append("/check?pid=")
                                .append(URLEncoder.encode(productId, "UTF-8"))
                                .append("&version=").append(URLEncoder.encode(current, "UTF-8"))
                                .append("&did=").append(URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8"));
                        for (Map.Entry<String, String> field : metaFields.entrySet()) {
                            query.append('&').append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                        }
                        HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(30000);
                        int code = connection.getResponseCode();
                        String body = readAll(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                        connection.disconnect();
                        JSONObject answer = new JSONObject(body);
                        if (code == 200 && answer.optInt("errno", -1) == 0 && answer.has("version")) {
                            JSONObject found = new JSONObject();
                            found.put("version", answer.getString("version"));
                            found.put("sha1", answer.optString("sha1"));
                            found.put("url", answer.getString("url"));
                            update = found;
                            Log.d(TAG, "new version " + found);
                            if (extended) {
                                callContract(listener, "ICheckUpdateListenerEx", "onSuccess",
                                        new Class<?>[]{String.class, String.class, boolean.class},
                                        current, found.toString(), false);
                            } else {
                                callContract(listener, "ICheckUpdateListener", "onSuccess",
                                        new Class<?>[]{String.class, String.class}, current, found.toString());
                            }
                            return;
                        }
                        error = answer.optString("msg", "no update");
                    } catch (Exception e) {
                        error = e.toString();
                    }
                    Log.d(TAG, "check " + productId + ": " + error);
                    callContract(listener, extended ? "ICheckUpdateListenerEx" : "ICheckUpdateListener", "onFail",
                            new Class<?>[]{String.class}, error);
                }
            }, "ota-check").start();
        }

        /**
         * Downloads the package of the last check into the helper's upgrade path.
         */
        private void download(final Object listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Class<?>[] none = new Class<?>[0];
                    callContract(listener, "IDownloadListener", "onPrepare", none);
                    String error = null;
                    JSONObject found = update;
                    try {
                        if (found == null) {
                            throw new IllegalStateException("no update checked");
                        }
                        File dir = new File(helper.upgradePath, productId);
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new java.io.IOException("cannot make " + dir);
                        }
                        File target = new File(dir, "update_" + found.getString("version") + ".apk");
                        HttpURLConnection connection = (HttpURLConnection) new URL(found.getString("url")).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(60000);
                        if (connection.getResponseCode() != 200) {
                            throw new java.io.IOException("http code " + connection.getResponseCode());
                        }
                        long total = connection.getContentLengthLong();
                        long done = 0;
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(target);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                if (aborted) {
                                    break;
                                }
                                out.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    callContract(listener, "IDownloadListener", "onProgress",
                                            new Class<?>[]{float.class}, (float) done / total);
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                            connection.disconnect();
                        }
                        if (aborted) {
                            target.delete();
                            callContract(listener, "IDownloadListener", "onPaused", none);
                            return;
                        }
                        PackageUtil.setUpdateFile(productId, target.getAbsolutePath());
                    } catch (Exception e) {
                        error = e.toString();
                    }
                    if (error == null) {
                        callContract(listener, "IDownloadListener", "onFinished", none);
                    } else {
                        Log.w(TAG, "download " + productId + ": " + error);
                        callContract(listener, "IDownloadListener", "onFailed", new Class<?>[]{String.class}, error);
                    }
                    reportState(helper.context, productId, CMD_DOWNLOAD_END);
                }
            }, "ota-download").start();
        }

        /**
         * Hands the package at path with the checked SHA-1 to the host's IUpgradeInterface; an
         * empty answer is success.
         */
        private void upgrade(final String path, final Object listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result;
                    if (path == null || path.isEmpty()) {
                        result = "no package";
                    } else if (upgradeInterface == null) {
                        result = "no upgrade interface";
                    } else {
                        JSONObject found = update;
                        Object answer = callContract(upgradeInterface, "IUpgradeInterface", "installPackage",
                                new Class<?>[]{String.class, String.class}, path,
                                found == null ? "" : found.optString("sha1"));
                        result = answer == null ? "installPackage failed" : answer.toString();
                    }
                    if (result.isEmpty()) {
                        callContract(listener, "IUpgradeListener", "onProgress", new Class<?>[]{int.class}, 100);
                        callContract(listener, "IUpgradeListener", "onSuccess", new Class<?>[0]);
                    } else {
                        Log.w(TAG, "upgrade " + productId + ": " + result);
                        callContract(listener, "IUpgradeListener", "onFailed", new Class<?>[]{String.class}, result);
                    }
                    reportState(helper.context, productId, CMD_UPGRADE_END);
                }
            }, "ota-upgrade").start();
        }
    }
}
