/*
 * Checks a remote update service for a newer build of this app, then downloads it, verifies it and
 * opens the system installer. start queries the service at most once per 30 minutes, and
 * parseUpdateInfo compares the offered version with the installed one. On a newer version it asks
 * the UpdateListener on the main thread, and the listener's UpdateCallback.onConfirm stores the
 * url and MD5 and calls downloadNewPkg. The download streams to the files directory while
 * ProgressFloatView shows progress, then the MD5, package name and signature are checked before
 * the install intent is sent. The listener is held weakly, and isUpdating prevents a second
 * download from starting.
 */
package com.baidu.roo.liboptmize.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import com.baidu.common.ChannelUtil;
import com.baidu.common.AppCtxHolder;
import com.baidu.common.file.FileProvider;
import com.baidu.common.network.HttpClient;
import com.baidu.common.LogUtil;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.SignatureUtil;
import com.baidu.common.VersionUtil;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public enum UpdateManager {
    instance;

    private static final String TAG = "UpdateManager";
    /**
     * Context from the latest start call; only checkPackageSign reads it.
     */
    private Context ctx;
    /**
     * Held weakly so the singleton does not keep the listener alive. A null or collected listener
     * stops the query and silences every callback.
     */
    WeakReference<UpdateListener> listener;
    /**
     * Url and expected MD5 from the last confirmed offer. downloadNewPkg and reDownloadNewPkg read
     * them, so a confirm must come first.
     */
    String newPkgUrl;
    String newPkgMd5;
    /**
     * Set when a download starts and cleared when it fails, fails a check, throws, or reaches the
     * installer. start and onConfirm skip their work while it is set.
     */
    boolean isUpdating = false;

    private final String testName = "testrootvupdate";
    private final String officialName = "rootvupdate";

    private final String officialUrl = "https://updates.example/bin/phoenix.fcgi";

    UpdateManager() {
    }

    /**
     * Records the context, then returns early when there is no listener, a download is running, or
     * the listener reports itself busy or updates disabled. setListener must therefore be called
     * before this does anything.
     */
    public void start(Context context) {
        ctx = context;
        if (listener == null || isUpdating) {
            return;
        }

        UpdateListener updateListener = listener.get();
        if (updateListener == null || updateListener.isBusy() || updateListener.isUpdateDisabled()) {
            return;
        }

        // The query sends the installed app version and the channel name along with fixed product
        // and component fields. parseUpdateInfo handles the reply.
        String subChannelName = ChannelUtil.getChannel(AppCtxHolder.getContext(), "guanfang");
        final String url = officialUrl + "?"
                + "product_name=" + "SampleIme"
                + "&" + "sign_algorithm=" + "rsa"
                + "&" + "type=" + "auto"
                + "&" + "comp_versions=" + "1.0.0.0"
                + "&" + "comp_names=" + officialName
                + "&" + "product_version=" + VersionUtil.getVersion()
                + "&" + "channel_id=" + subChannelName;

        // A stored begin time younger than 30 minutes (1000*60*30 = 1,800,000 ms) skips the query.
        // For example, a query made 10 minutes ago gives a delta of 600,000 ms and returns here. 0
        // is the default when no time has been stored, so the first query always runs.
        final long currentTime = System.currentTimeMillis();
        long beginTime = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.MAIN_QUERY_UPDATE_BEGIN_TIME, 0L);
        long deltaTime = currentTime - beginTime;
        if (beginTime != 0 && deltaTime < 1000L * 60 * 30) {
            LogUtil.log(TAG, "main re query update in 30 minutes, just return");
        } else {
            HttpClient.instance.get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The timestamp is saved only after a 200 reply, so a failed or non-200 query
                    // can be retried at once.
                    if (200 == response.code()) {
                        SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.MAIN_QUERY_UPDATE_BEGIN_TIME, System.currentTimeMillis());
                        parseUpdateInfo(response.body().string());
                    } else {
                        response.close();
                    }
                }
            });

        }
    }

    /**
     * The reply is text with a JSON object embedded in it. The object runs from the first {" up
     * to, but not including, the first </result>. If either marker is missing, nothing happens.
     */
    private void parseUpdateInfo(String html) {
        if (!html.isEmpty()) {
            int jsonStart = html.indexOf("{\"");
            int jsonEnd = html.indexOf("</result>");
            if (jsonStart == -1 || jsonEnd == -1) {
                return;
            }

            String json = html.substring(jsonStart, jsonEnd);
            try {
                JSONObject obj = new JSONObject(json);
                final String version = obj.getString("version");
                final String url = obj.getString("url");
                // An offer with no md5 field is ignored. A missing version or url makes getString
                // throw JSONException, which is only logged.
                if (obj.has("md5")) {
                    final String md5 = obj.getString("md5");

                    // check update availability
                    if (!version.isEmpty() && !url.isEmpty()) {
                        // Version parses up to four dotted integers. A non-numeric part, or an
                        // empty installed version, throws NumberFormatException, and the generic
                        // handler below logs it. The update is offered only when the remote
                        // version is strictly greater: 1.2.10 against 1.2.9 gives diff 1.
                        Version newVersion = new Version(version);
                        Version currentVersion = new Version(getAppVersion());
                        int diff = newVersion.diff(currentVersion);
                        if (diff > 0) {
                            if (listener != null) {
                                // Calls the listener on the main thread and re-reads it there,
                                // since it may have been replaced or collected in the meantime.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            UpdateListener updateListener = listener.get();
                                            if (updateListener != null) {
                                                updateListener.onUpdateAvailable(new UpdateCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                        // A confirm that arrives while a download runs is
                                                        // ignored, so repeated confirms start only one
                                                        // download.
                                                        if (!isUpdating) {
                                                            newPkgUrl = url;
                                                            newPkgMd5 = md5;
                                                            downloadNewPkg();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    public static String getAppVersion() {
        String version = "";
        try {
            version = AppCtxHolder.getContext().getPackageManager().getPackageInfo(AppCtxHolder.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept, so the caller must hold the
     * listener itself.
     */
    public void setListener(UpdateListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Retries with the url and MD5 stored by the last confirm.
     */
    public void reDownloadNewPkg() {
        downloadNewPkg();
    }

    /**
     * Downloads only urls ending in .apk. Any other url returns without setting isUpdating or
     * telling the listener. newPkgUrl must be non-null here.
     */
    public void downloadNewPkg() {
        // check extension
        if (newPkgUrl.endsWith(".apk")) {
            isUpdating = true;
        } else {
            return;
        }

        // The file name is the text after the last slash, so a url ending in /pkg/app-2.apk saves
        // as app-2.apk in the files directory.
        int lastSlashIndex = newPkgUrl.lastIndexOf("/");
        final String fileName = newPkgUrl.substring(lastSlashIndex+1);

        // OkHttp calls back on its own background thread, so every UI or listener step below is
        // posted to the main looper.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(newPkgUrl).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure clears isUpdating so a retry can start, and reports the
                // failure to the listener on the main thread.
                isUpdating = false;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            UpdateListener updateListener = listener.get();
                            if (updateListener != null) {
                                LogUtil.log("dev_trace", "direct fail");
                                // failed, listener can try again
                                updateListener.onDownloadFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                boolean taskRemoved = false;
                try {
                    // This is posted before any progress update, so it runs first on the main
                    // looper queue. addTask counts the download and setMainTitleText makes the
                    // panel visible.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String appName = AppCtxHolder.getContext().getResources().getString(R.string.app_name);
                            ProgressFloatView.instance.addTask(AppCtxHolder.getContext());
                            ProgressFloatView.instance.setMainTitleText(AppCtxHolder.getContext(), "正在下载最新版" + appName + "...");
                            ProgressFloatView.instance.setImg(AppCtxHolder.getContext(), R.mipmap.ic_launcher);
                        }
                    });
                    int lastPercent = 0;
                    is = response.body().byteStream();
                    long totalLength = response.body().contentLength();

                    // store apk to file
                    File apkFile = new File(AppCtxHolder.getContext().getFilesDir(), fileName);
                    fos = new FileOutputStream(apkFile);

                    long current = 0L;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current = current + len;
                        // The percent is a float ratio of bytes so far over the content length.
                        // For example, 512,000 of 2,048,000 bytes gives 25. A progress post is
                        // queued for each read of up to 2048 bytes, not only when the value
                        // changes.
                        final int percent = (int) ((current * 1.0f / totalLength) * 100);
                        if (percent > lastPercent) {
                            lastPercent = percent;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressFloatView.instance.setProgress(AppCtxHolder.getContext(), percent);
                            }
                        });
                    }
                    // The body has been fully written at this point. removeTask is posted now, and
                    // taskRemoved keeps the catch block from posting it a second time.
                    fos.flush();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressFloatView.instance.removeTask(AppCtxHolder.getContext());
                        }
                    });
                    taskRemoved = true;

                    // check md5 of downloaded pkg
                    String newMD5 = getFileMD5(apkFile);
                    // Both MD5 strings are compared in lower case, so the hex case the server uses
                    // does not matter.
                    newMD5 = newMD5.toLowerCase();
                    String checkMD5 = newPkgMd5.toLowerCase();
                    // package name
                    String newPN = getPkgName(apkFile);
                    newPN = newPN.toLowerCase();
                    String checkPN = AppCtxHolder.getContext().getPackageName();
                    // The install goes ahead only when the MD5, the package name and the signing
                    // certificates all match the running app. A mismatch clears isUpdating,
                    // reports failure and returns, and the downloaded file stays in the files
                    // directory.
                    if (newMD5.equals(checkMD5) && newPN != null && newPN.equals(checkPN)
                            && checkPackageSign(apkFile.getAbsolutePath())) {
                        ReportHelp.INSTANCE.reportUpdateDownloadSuccessfully();
                    } else {
                        // md5, package name or signature check not passed
                        isUpdating = false;

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    UpdateListener updateListener = listener.get();
                                    if (updateListener != null) {
                                        LogUtil.log("dev_trace", "check fail");
                                        // failed, listener can try again
                                        updateListener.onDownloadFailed();
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // Makes the file readable by other processes so the installer can open it.
                    apkFile.setReadable(true, false);

                    Intent intent;
                    File file = new File(AppCtxHolder.getContext().getFilesDir(), fileName);
                    intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the install activity start from a context that may not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri;
                    // From Android N on, passing a file uri in an intent throws
                    // FileUriExposedException, so a content uri from FileProvider with a read
                    // grant is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 通过FileProvider创建一个content类型的Uri
                        uri = FileProvider.getUriForFile(AppCtxHolder.getContext(), "com.baidu.rootv.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        uri = Uri.parse("file://" + file.getAbsolutePath());
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    AppCtxHolder.getContext().startActivity(intent);

                    // Cleared once the installer is launched; the install result itself is not
                    // tracked.
                    isUpdating = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isUpdating = false;
                    // Any exception after the setup post clears isUpdating, posts removeTask if
                    // the normal path has not yet done so, and reports failure to the listener.
                    if (!taskRemoved) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressFloatView.instance.removeTask(AppCtxHolder.getContext());
                            }
                        });
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && listener.get() != null) {
                                UpdateListener updateListener = listener.get();
                                if (updateListener != null) {
                                    LogUtil.log("dev_trace", "exception");
                                    // failed, listener can try again
                                    updateListener.onDownloadFailed();
                                }
                            }
                        }
                    });
                } finally {
                    // Both streams are closed on every path, including the early return after a
                    // failed check.
                    com.baidu.common.io.IoUtil.closeQuietly(fos);
                    com.baidu.common.io.IoUtil.closeQuietly(is);
                }
            }
        });
    }

    /**
     * Handed to the listener with each offer; calling onConfirm starts the download.
     */
    public interface UpdateCallback {
        void onConfirm();
    }

    /**
     * Holds a dotted version of up to four integer parts; parts beyond four are ignored. Absent
     * parts stay -1, so 1.2 sorts below 1.2.0 because patch -1 is less than 0.
     */
    private static class Version implements Comparable {
        private int major = -1;
        private int minor = -1;
        private int patch = -1;
        private int build = -1;

        private Version(String version) {
            String[] components = version.split("\\.");
            int length = components.length;
            if (length > 0) {
                major = Integer.parseInt(components[0]);
            }
            if (length > 1) {
                minor = Integer.parseInt(components[1]);
            }
            if (length > 2) {
                patch = Integer.parseInt(components[2]);
            }
            if (length > 3) {
                build = Integer.parseInt(components[3]);
            }
        }

        @Override
        public int compareTo(@NonNull Object another) {
            return diff((Version) another);
        }

        /**
         * Compares major, minor, patch and build in that order and returns the first nonzero
         * difference. The sign gives the order: 2.0 against 1.9 gives 1.
         */
        public int diff(@NonNull Version another) {
            int diff = major - another.major;
            if (diff != 0) {
                return diff;
            }

            diff = (minor - another.minor);
            if (diff != 0) {
                return diff;
            }

            diff = (patch - another.patch);
            if (diff != 0) {
                return diff;
            }

            return build - another.build;
        }

        /**
         * Two versions are equal when all four parts match. hashCode sums the parts modulo 10, so
         * equal versions always share a hash.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj == this) {
                return true;
            }

            if (obj instanceof Version) {
                Version another = (Version)obj;
                return ((another.major - major) == 0) && ((another.minor - minor) == 0) &&
                        ((another.patch - patch) == 0) && ((another.build - build) == 0);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return (major + minor + patch + build) % 10;
        }
    }

    /**
     * Reads the signatures of the downloaded archive and of the installed app and compares them
     * with SignatureUtil. An archive without signatures fails. If the installed app's lookup
     * fails, null local signatures are passed to the comparison.
     */
    public boolean checkPackageSign(String filePath) {
        Signature[] zipSignatures = AppCtxHolder.getContext().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES).signatures;

        if (zipSignatures == null) {
            return false;
        }

        Signature[] localSignatures = null;
        try {
            localSignatures = AppCtxHolder.getContext().getPackageManager().getPackageInfo(AppCtxHolder.getContext().getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return SignatureUtil.isSameSignature(ctx, localSignatures, zipSignatures);
    }

    /**
     * Returns the archive's package name, or null when the file cannot be parsed as a package.
     */
    protected String getPkgName(File file) {
        PackageManager pm = AppCtxHolder.getContext().getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        String packageName = null;

        if (pi != null) {
            ApplicationInfo appInfo = pi.applicationInfo;
            if (appInfo != null) {
                packageName = appInfo.packageName;
            }
        }

        return packageName;
    }

    /**
     * Hashes the file in 1024-byte chunks. It returns an empty string for a path that is not a
     * regular file, or on any read or digest error.
     */
    protected String getFileMD5(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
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
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // BigInteger's hex form drops leading zeros, so the string is left-padded to 32
        // characters. A digest whose first byte is 0x0a would otherwise lose its leading 0.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = bigInt.toString(16);
        while(md5.length() < 32){
            md5 = "0" + md5;
        }

        return md5;
    }
}
