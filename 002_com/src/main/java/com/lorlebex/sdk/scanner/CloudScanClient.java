package com.lorlebex.sdk.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorlebex.sdk.ApkFinder;
import com.lorlebex.sdk.StringUtils;
import com.lorlebex.sdk.data.PackageRecord;
import com.lorlebex.sdk.data.PrefsHelper;
import com.lorlebex.sdk.model.AppDetailInfo;
import com.lorlebex.sdk.model.AppScanResult;
import com.lorlebex.sdk.model.CloudRegion;
import com.lorlebex.sdk.model.ExifEntry;
import com.lorlebex.sdk.ngsescan.FileCopier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lorlebex scan client. Cloud scans read each app (package manager or APK file), hash it and
 * send the hashes to the lorlebex server, which answers the ones it knows as viruses; local scans
 * read the apps the same way and judge them offline. Scans run one at a time on the client's own
 * thread and report through a ScanCallback; the error codes are the ERROR_* constants.
 * <p>
 * The server's address is the system property {@value #SERVER_PROPERTY} (its base URL, e.g.
 * http://127.0.0.1:8080); without it every cloud call fails with {@link #ERROR_HOST_NOT_DEFINED}.
 */
public class CloudScanClient {

    public static final int ERROR_HOST_NOT_DEFINED = 1;
    public static final int ERROR_INVALID_INPUT = 2;
    public static final int ERROR_SERVER_NOT_AVAILABLE = 3;
    public static final int ERROR_JSON = 4;
    public static final int ERROR_IO = 5;
    public static final int ERROR_NO_NETWORK = 6;
    public static final int ERROR_SOCKET_TIMEOUT = 7;
    public static final int ERROR_INVALID_KEY = 8;

    /**
     * System property holding the server's base URL.
     */
    public static final String SERVER_PROPERTY = "lorlebex.server";

    private static final String SDK_INFO_PATH = "/v1/sdkinfo";
    private static final String SCAN_PATH = "/v1/scan";
    private static final String STATIC_DB_NAME = "db_20200508.tl";

    private final Context context;
    private final CloudRegion region;
    private final String userId;
    private final String product;
    private final String channel;
    private final String assetDir;
    private final ServerClient serverClient;
    private final ExecutorService worker;
    private volatile boolean canceled;

    /**
     * No network at the time of a cloud call.
     */
    private static final class NoNetworkException extends IOException {
    }

    /**
     * Builds a client; every setting is optional.
     */
    public static class Builder {
        private final Context context;
        private CloudRegion region = CloudRegion.BAIDU;
        private int connectTimeout = 30 * 1000;
        private int readTimeout = 30 * 1000;
        private String userId = "";
        private String product = "";
        private String channel = "";
        private String assetDir;
        private String apiKey;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * The cloud to talk to (BAIDU by default); it is sent with each scan.
         */
        public Builder setRegion(CloudRegion region) {
            this.region = region;
            return this;
        }

        public Builder setConnectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder setReadTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        /**
         * Who is scanning: user id, product and channel, sent with each scan.
         */
        public Builder setIdentity(String userId, String product, String channel) {
            this.userId = userId;
            this.product = product;
            this.channel = channel;
            return this;
        }

        /**
         * A folder to take the bundled description and database files from instead of the app's
         * assets (null: the app's assets).
         */
        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        /**
         * The API key sent to the server; when empty, the app's meta-data com.lorlebex.ApiKey.
         */
        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public CloudScanClient build() {
            return new CloudScanClient(this);
        }
    }

    private CloudScanClient(Builder builder) {
        this.context = builder.context;
        this.region = builder.region == null ? CloudRegion.BAIDU : builder.region;
        this.userId = builder.userId;
        this.product = builder.product;
        this.channel = builder.channel;
        this.assetDir = builder.assetDir;
        String key = StringUtils.isEmpty(builder.apiKey) ? ScanHelper.readApiKey(context) : builder.apiKey;
        this.serverClient = new ServerClient(context, builder.connectTimeout, builder.readTimeout,
                key == null ? "" : key);
        this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "lorlebex-scan");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Puts the bundled description and database files in place and fetches the server's SDK info
     * (virus descriptions, extra fields); then onStart, or onError with the failure.
     */
    public void init(final ProgressCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                prepareFiles();
                try {
                    String base = serverUrl();
                    if (!ServerClient.isNetworkConnected(context)) {
                        throw new NoNetworkException();
                    }
                    if (!serverClient.checkSdkInfo(base + SDK_INFO_PATH)) {
                        callback.onError(ERROR_SERVER_NOT_AVAILABLE);
                        return;
                    }
                    callback.onStart();
                } catch (Exception e) {
                    callback.onError(errorCode(e));
                }
            }
        });
    }

    /**
     * Cloud scan of every installed app.
     */
    public void startQuickScan(ScanCallback callback) {
        runScan(installedApps(), true, callback);
    }

    /**
     * Cloud scan of the named installed apps; names that are not installed are skipped.
     */
    public void startQuickScan(final List<String> packageNames, ScanCallback callback) {
        runScan(namedApps(packageNames), true, callback);
    }

    /**
     * Cloud scan of the APK files in the folders (and their subfolders).
     */
    public void startFolderScan(List<String> folders, ScanCallback callback) {
        runScan(apkFiles(folders), true, callback);
    }

    /**
     * Local scan of every installed app.
     */
    public void startQuickLocalScan(ScanCallback callback) {
        runScan(installedApps(), false, callback);
    }

    /**
     * Local scan of the APK files in the folders (and their subfolders).
     */
    public void startFolderLocalScan(List<String> folders, ScanCallback callback) {
        runScan(apkFiles(folders), false, callback);
    }

    /**
     * Stops the running scan at its next step; its callback gets onCancel.
     */
    public void cancelScan() {
        canceled = true;
    }

    public boolean isSystemApp(PackageInfo packageInfo) {
        return PackageScanTask.isSystemApp(packageInfo);
    }

    /**
     * What the client would send for one app: the installed package (apkPath, when given, names
     * its file) or, with isApk, the APK file at apkPath. Null when it cannot be read.
     */
    public AppDetailInfo populatePkgInfo(String packageName, String apkPath, boolean isApk) {
        try {
            PackageScanTask task;
            if (isApk) {
                task = new LocalScanTask(context, new PackageRecord(packageName, apkPath));
            } else {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                task = new PackageScanTask(recordOf(info, apkPath));
            }
            return task.buildScanResult();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Judges the apps in the cloud on this thread. The result holds one verdict per app that has
     * a hash, and as interests those the server wants uploaded; null on any failure.
     */
    public ScanResult cloudScan(List<AppDetailInfo> appDetailInfos, boolean isRooted) {
        try {
            List<AppDetailInfo> infos = new ArrayList<AppDetailInfo>();
            for (AppDetailInfo info : appDetailInfos) {
                if (hasHash(info)) {
                    infos.add(info);
                }
            }
            List<AppScanResult> results = judge(infos, isRooted);
            List<AppScanResult> interests = new ArrayList<AppScanResult>();
            for (AppScanResult result : results) {
                if (result.getUpFlag() == 1) {
                    interests.add(result);
                }
            }
            ScanResult scanResult = new ScanResult();
            scanResult.setResults(results);
            scanResult.setInterests(interests);
            return scanResult;
        } catch (Exception e) {
            return null;
        }
    }

    private void runScan(final Callable<List<PackageScanTask>> source, final boolean cloud,
                         final ScanCallback callback) {
        canceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                try {
                    List<AppDetailInfo> infos = collect(source.call(), callback);
                    if (infos == null) {
                        callback.onCancel();
                        return;
                    }
                    if (infos.isEmpty()) {
                        throw new InvalidInputException();
                    }
                    List<AppScanResult> results;
                    if (cloud) {
                        results = judge(infos, false);
                    } else {
                        // Offline verdicts come from the native engine, which this client has no
                        // binding for: the apps are reported as read, with no verdict (score 0).
                        results = new ArrayList<AppScanResult>();
                        for (AppDetailInfo info : infos) {
                            results.add(info.toScanResult());
                        }
                    }
                    if (canceled) {
                        callback.onCancel();
                        return;
                    }
                    for (int i = 0; i < results.size(); i++) {
                        callback.onResult(i + 1, results.size(), results.get(i));
                    }
                    callback.onFinish(results);
                } catch (Exception e) {
                    callback.onError(errorCode(e));
                }
            }
        });
    }

    /**
     * Reads and hashes each app, telling the progress; apps that cannot be read or hashed are
     * left out. Null when the scan was canceled.
     */
    private List<AppDetailInfo> collect(List<PackageScanTask> tasks, ScanCallback callback) {
        List<AppDetailInfo> infos = new ArrayList<AppDetailInfo>();
        for (int i = 0; i < tasks.size(); i++) {
            if (canceled) {
                return null;
            }
            try {
                AppDetailInfo info = tasks.get(i).buildScanResult();
                if (hasHash(info)) {
                    infos.add(info);
                }
            } catch (Exception ignored) {
                // unreadable app or archive: left out
            }
            callback.onProgress((i + 1) * 100 / tasks.size());
        }
        return infos;
    }

    private List<AppScanResult> judge(List<AppDetailInfo> infos, boolean isRooted) throws Exception {
        if (infos.isEmpty()) {
            throw new InvalidInputException();
        }
        String base = serverUrl();
        if (!ServerClient.isNetworkConnected(context)) {
            throw new NoNetworkException();
        }
        // Fetches the virus descriptions (and extra fields) when the stored ones have expired.
        serverClient.checkSdkInfo(base + SDK_INFO_PATH);
        boolean sendExtra = !PrefsHelper.getBoolean(context, "extra_info_sent", false);
        List<AppScanResult> results = serverClient.scanPackages(base + SCAN_PATH,
                requestBody(infos, isRooted, sendExtra), infos);
        if (sendExtra) {
            PrefsHelper.putBoolean(context, "extra_info_sent", true);
        }
        return results;
    }

    private String requestBody(List<AppDetailInfo> infos, boolean isRooted, boolean sendExtra)
            throws JSONException {
        JSONArray pks = new JSONArray();
        for (AppDetailInfo info : infos) {
            pks.put(new JSONObject().put("md5", info.getMd5()).put("pkgname", info.getPackageName())
                    .put("appname", info.getAppName()).put("size", info.getSizeInBytes())
                    .put("certsha1", info.getCertSha1()).put("versioncode", info.getVersionCode())
                    .put("versionname", info.getVersionName()).put("systemapp", info.isSystemApp()));
        }
        JSONObject body = new JSONObject().put("region", region.name()).put("uid", userId)
                .put("product", product).put("channel", channel).put("root", isRooted).put("pks", pks);
        if (sendExtra) {
            // The fields the server asked for in its SDK info, e.g. "device_id,".
            String fields = PrefsHelper.getString(context, "extra_info_field", "");
            List<String> ids = new ArrayList<String>();
            for (String field : fields.split(",")) {
                if (!field.isEmpty()) {
                    ids.add(field);
                }
            }
            JSONObject extra = new JSONObject();
            for (ExifEntry entry : ScanHelper.buildEntries(context, ids)) {
                extra.put(entry.getKey(), entry.getValue());
            }
            if (extra.length() > 0) {
                body.put("extra", extra);
            }
        }
        return body.toString();
    }

    private Callable<List<PackageScanTask>> installedApps() {
        return new Callable<List<PackageScanTask>>() {
            @Override
            public List<PackageScanTask> call() {
                List<PackageScanTask> tasks = new ArrayList<PackageScanTask>();
                for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES)) {
                    tasks.add(new PackageScanTask(recordOf(info, null)));
                }
                return tasks;
            }
        };
    }

    private Callable<List<PackageScanTask>> namedApps(final List<String> packageNames) {
        return new Callable<List<PackageScanTask>>() {
            @Override
            public List<PackageScanTask> call() {
                List<PackageScanTask> tasks = new ArrayList<PackageScanTask>();
                for (String name : packageNames) {
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
                        tasks.add(new PackageScanTask(recordOf(info, null)));
                    } catch (PackageManager.NameNotFoundException ignored) {
                        // not installed: skipped
                    }
                }
                return tasks;
            }
        };
    }

    private Callable<List<PackageScanTask>> apkFiles(final List<String> folders) {
        return new Callable<List<PackageScanTask>>() {
            @Override
            public List<PackageScanTask> call() {
                List<PackageScanTask> tasks = new ArrayList<PackageScanTask>();
                if (folders != null) {
                    for (String folder : folders) {
                        for (String apk : ApkFinder.findApkFiles(new File(folder))) {
                            tasks.add(new LocalScanTask(context, new PackageRecord(null, apk)));
                        }
                    }
                }
                return tasks;
            }
        };
    }

    /**
     * The record of an installed package; apkPath, when given, replaces its source dir.
     */
    private PackageRecord recordOf(PackageInfo info, String apkPath) {
        ApplicationInfo app = info.applicationInfo;
        String path = !StringUtils.isEmpty(apkPath) ? apkPath : (app != null ? app.sourceDir : null);
        PackageRecord record = new PackageRecord(info.packageName, path);
        record.setAppName(app != null ? String.valueOf(context.getPackageManager().getApplicationLabel(app))
                : info.packageName);
        record.setVersionCode(info.versionCode);
        record.setVersionName(info.versionName);
        if (info.signatures != null && info.signatures.length > 0) {
            record.setCertSha1(PackageScanTask.getCertSha1(info.signatures[0].toByteArray()));
        }
        record.setSystemApp(app != null && PackageScanTask.isSystemApp(info));
        return record;
    }

    /**
     * The server matches apps on characters of the full 32-digit hash.
     */
    private static boolean hasHash(AppDetailInfo info) {
        return info != null && info.getMd5() != null && info.getMd5().length() >= 32;
    }

    private static String serverUrl() throws HostNotDefinedException {
        String url = System.getProperty(SERVER_PROPERTY);
        if (StringUtils.isEmpty(url)) {
            throw new HostNotDefinedException();
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static int errorCode(Exception e) {
        if (e instanceof HostNotDefinedException) {
            return ERROR_HOST_NOT_DEFINED;
        }
        if (e instanceof InvalidInputException) {
            return ERROR_INVALID_INPUT;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code;
            return code == 401 || code == 403 ? ERROR_INVALID_KEY : ERROR_SERVER_NOT_AVAILABLE;
        }
        if (e instanceof NoNetworkException) {
            return ERROR_NO_NETWORK;
        }
        if (e instanceof SocketTimeoutException) {
            return ERROR_SOCKET_TIMEOUT;
        }
        if (e instanceof ConnectException) {
            return ERROR_SERVER_NOT_AVAILABLE;
        }
        if (e instanceof IOException) {
            return ERROR_IO;
        }
        // JSONException, or an answer that could not be used (such as a virus id with no
        // description).
        return ERROR_JSON;
    }

    /**
     * Puts the bundled virus descriptions, malware and whitelist databases and static database in
     * the files folder when they are missing, from the asset folder when it holds them, else from
     * the app's assets.
     */
    private void prepareFiles() {
        try {
            copyBundled(new File(new File(context.getFilesDir(), "virus_id"), "0.json"), "0.json");
            for (boolean isMalware : Arrays.asList(true, false)) {
                if (AssetHelper.findLocalDbName(context, isMalware) == null) {
                    String name = AssetHelper.getDbBaseName(context, isMalware) + ".bin";
                    copyBundled(AssetHelper.getDbFile(context, name, isMalware), name);
                }
            }
            if (AssetHelper.findStaticDbPath(context) == null) {
                copyBundled(new File(new File(context.getFilesDir(), "static_db"), STATIC_DB_NAME), STATIC_DB_NAME);
            }
        } catch (RuntimeException ignored) {
            // the files are optional: scans work without them
        }
    }

    private void copyBundled(File target, String name) {
        if (target.exists()) {
            return;
        }
        File fromDir = assetDir == null ? null : new File(assetDir, name);
        if (fromDir != null && fromDir.isFile()) {
            try {
                FileCopier.writeStream(target, new FileInputStream(fromDir));
                return;
            } catch (IOException ignored) {
                // falls back to the app's assets
            }
        }
        FileCopier.copyAsset(context, target, name);
    }
}
