/*
 * Downloads a URL into the app's private files directory and reports start, progress, completion
 * or error to the listener held by the request. The download method takes the file name from the
 * URL, builds an OkHttp client with a 60-second read timeout and enqueues the call asynchronously.
 * A network failure is posted to the main thread, while the response is streamed to the file in
 * 2048-byte chunks.
 */
package com.baidu.roosdk.httpdownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    /**
     * The callbacks read this field when they run, so they report to the listener of the request
     * stored most recently.
     */
    private DownloadRequest task;

    public FileDownloader() {
    }

    public void download(DownloadRequest task, final Context context) {
        this.task = task;
        int slashIndex = this.task.getUrl().lastIndexOf("/");
        final String fileName = this.task.getUrl().substring(slashIndex + 1);

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(this.task.getUrl())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        FileDownloader.this.task.getListener().onDownloadError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success status closes the response and reports an error without creating
                // any file.
                if (!response.isSuccessful()) {
                    response.close();
                    FileDownloader.this.task.getListener().onDownloadError();
                    return;
                }

                FileDownloader.this.task.getListener().onDownloadStart();

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();

                    long total = response.body().contentLength();
                    File file = new File(context.getFilesDir(), fileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int process = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percentage is the bytes written so far over the content length, so
                        // 1024 of 4096 gives 25.
                        int q = (int) (1.0f * sum / total * 100);
                        // Progress is reported only when the whole percentage rises, so each value
                        // reaches the listener at most once and in increasing order.
                        if (q > process) {
                            process = q;
                            FileDownloader.this.task.getListener().onDownloadProgress(q);
                        }
                    }
                    fos.flush();
                    fos.close();
                    FileDownloader.this.task.getListener().onDownloadFinished(file.getAbsolutePath());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    FileDownloader.this.task.getListener().onDownloadError();
                } finally {
                    // Closes whatever streams were opened, which also covers the path where an
                    // exception skipped the close above.
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }

                }

            }
        });
    }
}
