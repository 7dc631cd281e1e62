/*
 * Checks an update server for a newer app version, asks the listener to prompt the user, then
 * downloads the APK, verifies it and launches the system installer. start sends the request;
 * parseUpdateInfo pulls JSON out of the response, compares its version with the installed
 * versionName and posts showUpdatePrompt to the main thread. Confirming stores url and md5 in
 * fields and calls downloadNewPkg, which streams the file, checks its MD5, package name and
 * signatures, then starts the installer and exits. The isUpdating flag, written on network threads
 * and read on the main thread, blocks a new check or confirmed download while one runs.
 */
package com.baidu.rootv;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.common.network.HttpClient;
import com.baidu.common.Logger2;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.thirdplayer.ProgressFloatView;
import com.baidu.common.file.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新检查和安装下载模块
 */
public enum UpdateManager {

    instance;

    /**
     * Set only when a download begins and cleared on every failure path; start and onConfirm check
     * it, but downloadNewPkg itself does not, so reDownloadNewPkg starts regardless.
     */
    boolean isUpdating = false;

    /**
     * Filled only by onConfirm; downloadNewPkg reads newPkgUrl directly, so it must not run before
     * a prompt has been confirmed.
     */
    String newPkgUrl;
    String newPkgMd5;

    /**
     * When null, start returns at once and prompts and failure reports are dropped; each
     * main-thread runnable reads it again because it may change after posting.
     */
    UpdateListener listener;

    public interface UpdateCallback {
        void onConfirm();
    }

    /**
     * Sends nothing while an update runs, when no listener is set, or when the listener reports
     * busy or suspended; the reply arrives later through the Callback.
     */
    public void start() {
        if (isUpdating || listener == null)
            return;

        if (!listener.isBusy() && !listener.isSuspended()) {

            // The update server is a setting (system property roo.update.server), so runs can
            // point it at a local server.
            String url = System.getProperty("roo.update.server", "https://updates.example") + "/bin/phoenix.fcgi?product_name=SamplePinyin&product_version=5.0.3900.0&sign_algorithm=rsa&type=auto&comp_names=rootvupdate&comp_versions=1.0.0.0";

            HttpClient.instance.get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 is parsed; other bodies are closed so the connection is
                    // released.
                    if (200 == response.code()) {
                        String body = response.body().string();
                        parseUpdateInfo(body);
                    } else {
                        response.body().close();
                    }
                }
            });
        }
    }

    /**
     * Expects the JSON inside the body and ends it at the first </result>: for
     * <result>{"version":"1.2.0","url":"a/new.apk","md5":"ab12"}</result> the substring runs from
     * the first {" up to, but not including, </result>. An empty body, or a missing marker, does
     * nothing.
     */
    private void parseUpdateInfo(String body) {
        if (!body.isEmpty()) {
            int start = body.indexOf("{\"");
            int end = body.indexOf("</result>");
            if (start != -1 && end != -1) {
                String jsonInfo = body.substring(start, end);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonInfo);
                    // getString throws JSONException when version or url is absent; the exception
                    // is caught below and ends the check.
                    final String version = jsonObject.getString("version");
                    final String url = jsonObject.getString("url");

                    // Without an md5 field nothing happens; the download later compares the file
                    // against this value.
                    if (jsonObject.has("md5")) {
                        final String md5 = jsonObject.getString("md5");

                        if (!version.isEmpty() && !url.isEmpty()) {

                            VersionInfo newVersion = new VersionInfo(version);
                            // Compares against the installed versionName; a non-numeric part in
                            // either version throws NumberFormatException, which the generic catch
                            // handles.
                            VersionInfo oldVersion = new VersionInfo(getAppVersion());

                            // Only strictly newer versions prompt: 1.2.10 against an installed
                            // 1.2.9 gives patch 10 - 9 = 1, while equal versions give 0.
                            if (newVersion.compareTo(oldVersion) > 0) {
                                if (listener != null) {
                                    // showUpdatePrompt is posted to the main looper, and listener
                                    // is checked again there because it may have been cleared
                                    // before the runnable runs.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.showUpdatePrompt(
                                                        new UpdateCallback() {
                                                            @Override
                                                            public void onConfirm() {
                                                                // A confirm that arrives while a download runs is
                                                                // ignored; otherwise this response's url and md5
                                                                // replace the fields before downloading.
                                                                if (!isUpdating) {
                                                                    newPkgUrl = url;
                                                                    newPkgMd5 = md5;
                                                                    downloadNewPkg();
                                                                }
                                                            }
                                                        }
                                                );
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
    }


    public static String getAppVersion() {
        String versionName = "";
        try {
            PackageManager packageManager = RooApp.getAppContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(RooApp.getAppContext().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Holds up to four dot-separated integer parts; absent parts stay -1, so 1.2 compares below
     * 1.2.0, since minor matches and patch -1 is below 0. Parts beyond the fourth are ignored.
     */
    private static class VersionInfo {

        private int major = -1;
        private int minor = -1;
        private int patch = -1;
        private int build = -1;

        private VersionInfo(String versionNumber) {
            // The dot is escaped because split takes a regular expression; an empty string splits
            // into one empty part, and parseInt then throws.
            String[] splits = versionNumber.split("\\.");
            int len = splits.length;
            if (len > 0)
                major = Integer.parseInt(splits[0]);
            if (len > 1)
                minor = Integer.parseInt(splits[1]);
            if (len > 2)
                patch = Integer.parseInt(splits[2]);
            if (len > 3)
                build = Integer.parseInt(splits[3]);
        }

        private int compareTo(VersionInfo rhs) {
            int result;

            result = major - rhs.major;
            if (0 == result) {

                result = minor - rhs.minor;
                if (0 == result) {
                    result = patch - rhs.patch;
                    if (0 == result) {
                        result = build - rhs.build;
                    }
                }
            }
            return result;
        }

    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Repeats the download using the url and md5 kept from the last confirmed prompt.
     */
    public void reDownloadNewPkg() {
        downloadNewPkg();
    }

    /**
     * Does nothing unless the url ends in .apk, so a url with a query string after the name is
     * skipped. The file name is the text after the last slash, e.g. a/b/new.apk gives new.apk, and
     * the file is saved in the app's files directory.
     */
    public void downloadNewPkg() {
        if (newPkgUrl.endsWith(".apk")) {
            isUpdating = true;
            int i = newPkgUrl.lastIndexOf("/");
            final String fileName = newPkgUrl.substring(i + 1);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(newPkgUrl).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cleared here on the network thread so that start and later confirms work
                    // again; the listener is told on the main thread.
                    isUpdating = false;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                Logger2.log("zhangsan", "direct fail");
                                listener.onDownloadFailed();
                            }
                        }
                    });


                }

                // The status code is not checked: whatever body arrives is written to the file,
                // and the checks below decide whether to reject it.
                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    boolean taskRemoved = false;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressFloatView.instance.addTask(RooApp.getAppContext());
                            ProgressFloatView.instance.setMainTitleText(RooApp.getAppContext(), "正在下载最新版袋鼠遥控...");
                            ProgressFloatView.instance.setImg(RooApp.getAppContext(), R.mipmap.ic_launcher);
                        }
                    });

                    try {
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        File file = new File(RooApp.getAppContext().getFilesDir(), fileName);
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        int last = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percent of the expected length: 2048 of 4096 bytes gives 2048 / 4096
                            // * 100 = 50.
                            final int progress = (int) (sum * 1.0f / total * 100);
                            if (progress > last) {
                                last = progress;
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressFloatView.instance.setProgress(RooApp.getAppContext(), progress);
                                }
                            });
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressFloatView.instance.removeTask(RooApp.getAppContext());
                            }
                        });
                        taskRemoved = true;

                        String md5 = getFileMD5(file).toLowerCase();
                        String remoteMd5 = newPkgMd5.toLowerCase();
                        String pkgName = getPkgName(file);
                        // All four conditions must hold, and && stops at the first false one: an
                        // MD5 match, a readable archive, the expected package name in any letter
                        // case, and then the signature check.
                        if (md5.equals(remoteMd5) && pkgName != null && pkgName.toLowerCase().equals("com.baidu.rootv") && checkPagakgeSign(file.getAbsolutePath())) {
                            ReportHelp.INSTANCE.reportUpdateDownloadSuccessfully();

                            String command = "chmod 644 " + file.getAbsolutePath();
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec(command);

                            File apkFile = new File(RooApp.getAppContext().getFilesDir(), fileName);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(RooApp.getAppContext(), "com.baidu.rootv.fileprovider", apkFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.parse("file://" + apkFile.getAbsolutePath());
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            RooApp.getAppContext().startActivity(intent);
                            isUpdating = false;
                            System.exit(0);
                        } else {
                            //提醒失败
                            isUpdating = false;
                            // Verification failed: the flag is cleared and the listener is told on
                            // the main thread; the downloaded file stays in the files directory.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        Logger2.log("zhangsan", "check fail");
                                        listener.onDownloadFailed();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception from streaming, hashing, archive parsing, chmod or
                        // startActivity lands here: open streams are closed, the flag is cleared
                        // and the failure is reported.
                        e.printStackTrace();
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }

                        isUpdating = false;
                        // The float's task is removed once: the download may have removed it already.
                        final boolean removeTask = !taskRemoved;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (removeTask) {
                                    ProgressFloatView.instance.removeTask(RooApp.getAppContext());
                                }
                                if (listener != null) {
                                    Logger2.log("zhangsan", "exception");
                                    listener.onDownloadFailed();
                                }
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Returns false when the archive carries no signatures; otherwise compares them with the
     * installed app's signatures. If that lookup fails, installedSigs stays null and the
     * comparison is false unless the app is debuggable.
     */
    public boolean checkPagakgeSign(String archiveFilePath) {
        boolean result = true;
        PackageManager pm = RooApp.getAppContext().getPackageManager();
        PackageInfo packgeInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
        Signature[] archiveSigs = packgeInfo.signatures;
        if (archiveSigs == null) {
            result = false;
        } else {
            Signature[] installedSigs = null;
            try {
                installedSigs = pm.getPackageInfo(RooApp.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            result = isSignaturesSame(installedSigs, archiveSigs);
        }
        return result;
    }

    /**
     * 比较两组签名是否相同
     *
     * @return true相同
     */
    private boolean isSignaturesSame(Signature[] oldSigs, Signature[] newSigs) {
        // A debuggable installed app accepts any signatures. Otherwise both arrays must be
        // non-null and equal as sets, so order and repeated entries do not matter.
        boolean result = false;
        int flags = RooApp.getAppContext().getApplicationInfo().flags;
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            result = true;
        } else if (oldSigs != null && newSigs != null) {
            HashSet<Signature> installedSigsSet = new HashSet<Signature>();
            for (Signature s : oldSigs) {
                installedSigsSet.add(s);
            }
            HashSet<Signature> unstalledSigneSet = new HashSet<Signature>();
            for (Signature s : newSigs) {
                unstalledSigneSet.add(s);
            }
            result = unstalledSigneSet.equals(installedSigsSet);
        }
        return result;
    }


    //获取包名
    protected String getPkgName(File file) {
        PackageInfo info = RooApp.getAppContext().getPackageManager()
                .getPackageArchiveInfo(file.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo != null)
                return appInfo.packageName;
        }
        return null;
    }

    //获取文件MD5
    protected String getFileMD5(File file) {
        // Returns the MD5 as hex, or null when the path is not a regular file or reading fails.
        String ret = null;
        if (file.isFile()) {
            MessageDigest digest;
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
                ret = new BigInteger(1, digest.digest()).toString(16);
                // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a
                // prints only 31 hex characters and gets one 0 prepended.
                while (ret.length() < 32) {
                    ret = "0" + ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
