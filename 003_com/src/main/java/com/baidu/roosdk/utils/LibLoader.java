/*
 * Fetches a config from an update server, parses it into name, URL and md5 entries, downloads any
 * of the three player native libraries that are missing or whose md5 differs, and System.loads
 * them once all three match. init builds the query URL and paths, then queues startDownloadSync on
 * workingThreadPool. That method holds a lock while it saves the config, and its finally block
 * runs parseConfig, which fills fileConfigs and calls downloadLibs. downloadLibs sends
 * DownloadTasks to a pool sized to the library count and waits on a latch before doLoadLibrary.
 * loadLibrary is the player's hook and falls back to System.loadLibrary on any throwable.
 */
package com.baidu.roosdk.utils;

import android.annotation.SuppressLint;
import com.baidu.common.AppCtxHolder;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.common.LogUtils;
import com.tencent.tinker.loader.TinkerRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkLibLoader;

/**
 * Loads the player so files from the local file system. Files that do not exist or whose
 * md5 does not match the downloaded config are downloaded asynchronously.
 * Use isReady() to check whether all files have been downloaded.
 */
public enum LibLoader implements IjkLibLoader {
    INSTANCE;

    private static final String TAG = "LibLoader";
    /**
     * Fixed list of library file names. Its length sizes the download pool and the latch, isReady
     * requires every entry to be in downloadedLibs, and doLoadLibrary loads them in this order.
     */
    private static final String[] filesToDownload = new String[] {
            "libijkffmpeg.so",
            "libijksdl.so",
            "libijkplayer.so"
    };
    /**
     * Default query with an empty comp_versions value and no abi parameter; init replaces it with
     * a version that appends both.
     */
    private static String CONFIG_URL = System.getProperty("roo.update.server", "https://update.example") + "/bin/phoenix.fcgi?" +
            "product_name=SampleApp&" +
            "product_version=2.3.0.245&" +
            "type=auto&" +
            "sign_algorithm=rsa&" +
            "comp_names=NetLoad&" +
            "comp_versions=";
    private String downloadPath;
    private String configPath;
    /**
     * Keyed by file name and filled by parseConfig, where a later entry with the same name
     * replaces an earlier one. The map is never cleared, so entries from an earlier parse stay in
     * use when a later parse fails.
     */
    private HashMap<String, FileConfig> fileConfigs = new HashMap<String, FileConfig>();
    /**
     * Names whose file on disk matched the config md5. Entries are only added, and downloadLibs
     * skips any name already here.
     */
    private ConcurrentLinkedQueue<String> downloadedLibs = new ConcurrentLinkedQueue<String>();
    /**
     * Names a DownloadTask is handling, added when the task starts and removed in its finally
     * block; downloadLibs skips these names.
     */
    private ConcurrentLinkedQueue<String> downloadingLibs = new ConcurrentLinkedQueue<String>();
    private ExecutorService downloadThreadPool;
    private ExecutorService workingThreadPool = Executors.newFixedThreadPool(2);
    /**
     * Caches a true result of isReady and is never set back to false.
     */
    private boolean ready = false;
    /**
     * Held for a whole startDownloadSync run; tryLock makes an overlapping run return at once
     * instead of waiting.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * One shared Runnable, so every startDownloadAsync call submits the same task object.
     */
    private Runnable workingThread = new Runnable() {
        @Override
        public void run() {
            startDownloadSync();
        }
    };

    /**
     * Does nothing unless LibInitChecker.isInit returns true. If any step below throws, the
     * exception is printed and the later assignments and the download start are skipped.
     */
    public void init(Context context) {
        boolean isInit = LibInitChecker.isInit(context);
        if (!isInit) {
            return;
        }
        try {
            // Example: versionName 1.0 on an arm64-v8a device ends the URL with
            // comp_versions=1.0&abi=arm64-v8a.
            CONFIG_URL = System.getProperty("roo.update.server", "https://update.example") + "/bin/phoenix.fcgi?" +
                    "product_name=SampleApp&" +
                    "product_version=2.3.0.245&" +
                    "type=auto&" +
                    "sign_algorithm=rsa&" +
                    "comp_names=NetLoad&" +
                    "comp_versions=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName +
                    "&" + "abi=" +
                    getABI();
            LogUtils.info(TAG, "config url:" + CONFIG_URL);
            // One thread per library file, so all three downloads can run at the same time.
            downloadThreadPool = Executors.newFixedThreadPool(filesToDownload.length);
            // The files directory path plus a trailing slash; configPath and every library path
            // are built by plain concatenation onto it.
            downloadPath = context.getFilesDir() + "/libs/";
            configPath = downloadPath + "config.json";
            startDownloadAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before API 21 this reads the single Build.CPU_ABI; from API 21 on it takes the first and
     * most preferred entry of SUPPORTED_ABIS.
     */
    private static String getABI() {
        String abi;
        if (Build.VERSION.SDK_INT < 21) {
            abi = Build.CPU_ABI;
        } else {
            abi = Build.SUPPORTED_ABIS[0];
        }
        return abi;
    }

    /**
     * Returns at once. Because startDownloadSync uses tryLock, overlapping calls result in a
     * single run.
     */
    public void startDownloadAsync() {
        workingThreadPool.execute(workingThread);
    }

    private void startDownloadSync() {
        if (!lock.tryLock()) {
            LogUtils.info(TAG, "thread already running, just do nothing");
            return;
        }
        // mkdir creates only the last directory level, not missing parent directories.
        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            boolean res = downloadDir.mkdir();
            if (!res) {
                LogUtils.error(TAG, "mkdir " + downloadPath + " failed!");
                // the lock is kept, so later calls do nothing
                return;
            }
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .tag("downloadlibsconfig")
                .url(CONFIG_URL)
                .build();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx response is closed and turned into an IOException before the config file
            // is opened, so the config already on disk stays untouched.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("config download http code " + response.code());
            }
            // Copied in 4 KB chunks; sum is used only for the size log.
            byte[] tmp = new byte[4096];
            inputStream = response.body().byteStream();
            File config = new File(configPath);
            // Opening this stream replaces the content of any earlier config file.
            outputStream = new FileOutputStream(config);
            long sum = 0;
            int len;
            while ((len = inputStream.read(tmp)) != -1) {
                outputStream.write(tmp, 0, len);
                sum += len;
            }
            outputStream.flush();
            LogUtils.info(TAG, "new config download success");
            LogUtils.infoFormat(TAG, "size:%d", sum);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "config download failure");
        } finally {
            // parseConfig runs in finally, so a failed request still parses and acts on any config
            // file saved by an earlier run. The downloads and loading it triggers happen while the
            // lock is still held.
            parseConfig();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lock.unlock();
        }
    }

    private void parseConfig() {
        File configFile = new File(configPath);
        // With no config file, nothing is downloaded or loaded in this run.
        if (configFile.exists()) {
            try {
                String configString = readConfigFile();
                String xmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>";
                String xmlEnd = "</result>";
                // The text is sliced by the lengths of the header and trailer, so the file must
                // start with exactly that header and end with exactly that trailer. Text shorter
                // than both together throws here and is caught below.
                String json = configString.substring(xmlHead.length(), configString.length() - xmlEnd.length());
                JSONObject configJson = new JSONObject(json);
                JSONArray configFiles = configJson.getJSONArray("files");
                // A missing name, url or md5 in any entry throws and ends the loop, and the
                // entries already put stay in the map.
                for (int i = 0; i < configFiles.length(); i++) {
                    JSONObject tmp = configFiles.getJSONObject(i);
                    String name = tmp.getString("name");
                    String url = tmp.getString("url");
                    String md5 = tmp.getString("md5");
                    FileConfig fileConfig = new FileConfig(name, url, md5);
                    fileConfigs.put(name, fileConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called even when parsing threw, using whatever fileConfigs holds at that point.
            downloadLibs();
        }
    }

    private void downloadLibs() {
        // One count per library. Each name counts down either here, when it is skipped, or in its
        // DownloadTask's finally block, so await returns once every submitted task has ended.
        // Example: one name already loaded and two submitted gives one count down here and two
        // from the tasks.
        CountDownLatch latch = new CountDownLatch(filesToDownload.length);
        for (String file : filesToDownload) {
            if (!downloadedLibs.contains(file)) {
                if (!downloadingLibs.contains(file)) {
                    FileConfig fileConfig = fileConfigs.get(file);
                    // A name missing from the config, or with an invalid entry, is skipped and
                    // cannot join downloadedLibs in this run.
                    if (fileConfig != null && fileConfig.isValid()) {
                        downloadThreadPool.execute(new DownloadTask(fileConfig, latch));
                    } else {
                        latch.countDown();
                    }
                } else {
                    latch.countDown();
                    LogUtils.info(TAG, file + " is already in download thread");
                }
            } else {
                latch.countDown();
                LogUtils.info(TAG, file + " is already loaded");
            }
        }
        try {
            // If the thread is interrupted, it stops waiting and goes straight to doLoadLibrary,
            // which checks isReady first.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        doLoadLibrary();
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private void doLoadLibrary() {
        // Loads nothing unless all three names have matched. Each library is loaded on its own, so
        // a failure is logged and the remaining libraries are still tried.
        if (isReady()) {
            for (String lib : filesToDownload) {
                try {
                    System.load(downloadPath + lib);
                    LogUtils.info(TAG, lib + " load success");
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.error(TAG, lib + " load failed");
                }
            }
        }
    }

    /**
     * Joins the lines without separators, so line breaks are dropped. On an error it returns
     * whatever was read so far, which may be empty.
     */
    private String readConfigFile() {
        StringBuilder sb = new StringBuilder();
        String line;
        InputStream stream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            stream = new FileInputStream(configPath);
            reader = new InputStreamReader(stream);
            bufferedReader = new BufferedReader(reader);
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return sb.toString();
    }

    /**
     * Once every name is in downloadedLibs, the result is stored in ready, so later calls skip the
     * scan.
     */
    public boolean isReady() {
        if (ready) {
            return true;
        }
        for (String file : filesToDownload) {
            if (!downloadedLibs.contains(file)) {
                return false;
            }
        }
        ready = true;
        return true;
    }

    private static class FileConfig {
        private final String name;
        private final String url;
        private final String md5;

        private FileConfig(String name, String url, String md5) {
            this.name = name;
            this.url = url;
            this.md5 = md5;
        }

        /**
         * Requires a non-empty name and url and an md5 of exactly 32 ASCII letters or digits, the
         * length of a hex md5; comparisons elsewhere ignore case.
         */
        private boolean isValid() {
            return (!(TextUtils.isEmpty(name)
                    || TextUtils.isEmpty(url))
                    && !TextUtils.isEmpty(md5) && md5.matches("[a-zA-Z0-9]{32}"));
        }
    }

    /**
     * Returns an empty string for something that is not a file, or on any read or digest error. An
     * empty string never equals a valid 32-character md5, so such a file counts as a mismatch.
     */
    private static String getFileMD5(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // BigInteger drops leading zero digits, so the lowercase hex text is padded on the left to
        // 32 characters. Example: a digest whose first byte is 0x0a gives 31 characters, and one
        // zero is added.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = bigInt.toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Although it extends Thread, it is only passed to downloadThreadPool as a Runnable, so run
     * executes on a pool thread.
     */
    private class DownloadTask extends Thread {
        private final FileConfig config;
        private final CountDownLatch latch;

        private DownloadTask(FileConfig config, CountDownLatch latch) {
            this.config = config;
            this.latch = latch;
        }


        @Override
        public void run() {
            LogUtils.info(TAG, "downloading " + config.name);
            downloadingLibs.add(config.name);
            InputStream inputStream;
            FileOutputStream outputStream;
            String path = downloadPath + config.name;
            try {
                File file = new File(path);
                // Downloads only when the file is absent or its md5 differs; a file that already
                // matches is reused without any network call.
                if (!file.exists() || getFileMD5(file).compareToIgnoreCase(config.md5) != 0) {
                    Log.i(TAG, config.name + " does not exist or md5 mismatch, downloading...");
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder().url(config.url).build();
                    Response response = okHttpClient.newCall(request).execute();
                    try {
                        inputStream = response.body().byteStream();
                        // Writes directly over the target file, so the md5 check below decides
                        // whether the new content is accepted.
                        outputStream = new FileOutputStream(file);
                        try {
                            byte[] bytes = new byte[2048];
                            int len;
                            while ((len = inputStream.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, len);
                            }
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        inputStream.close();
                    } finally {
                        response.body().close();
                    }
                } else {
                    LogUtils.info(TAG, config.name + " exists");
                }

                // Checked again after a download, so a body that does not match is not marked as
                // done and is fetched again on a later run.
                if (getFileMD5(file).compareToIgnoreCase(config.md5) == 0) {
                    downloadedLibs.add(config.name);
                    LogUtils.info(TAG, config.name + " download success");
                } else {
                    LogUtils.info(TAG, config.name + " download fail, md5 mismatch");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, a mismatch or an exception alike, so the waiting
                // downloadLibs call is released.
                downloadingLibs.remove(config.name);
                latch.countDown();
            }
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private void loadArmV7Library(Context context, String sourcePath) {
        // Strips the directory and the last extension. Example: .../libs/libijkplayer.so becomes
        // libijkplayer.
        String libName = new File(sourcePath).getName();
        if (libName.contains(".")) libName = libName.substring(0, libName.lastIndexOf("."));
        if (TextUtils.isEmpty(libName) || context == null)
            throw new TinkerRuntimeException("libName or context is null!");
        com.tencent.tinker.lib.e.a tinker = com.tencent.tinker.lib.e.a.a(context);
        // System.load of the downloaded path runs only when one of these two checks fails; when
        // both pass, nothing is loaded here.
        if (!tinker.l() || !com.tencent.tinker.lib.a.a.a(context, "lib/armeabi-v7a", libName)) {
            System.load(sourcePath);
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    @Override
    public void loadLibrary(String libName) {
        try {
            // Maps the player's library name to lib<name>.so in the download directory, for
            // example ijkplayer to libijkplayer.so. Any throwable, including the
            // TinkerRuntimeException for an empty name or a null context, falls back to
            // System.loadLibrary by name.
            loadArmV7Library(AppCtxHolder.getContext(), downloadPath + ("lib" + libName + ".so"));
        } catch (Throwable e) {
            System.loadLibrary(libName);
        }
    }
}
