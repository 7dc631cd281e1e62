/*
 * Accepts report records, turns each into a one-element JSON array string, and either saves it to
 * storage or puts it on an in-memory queue. A single sender task drains that queue through upload.
 * Queueing runs on one single-thread executor and sending on another, and the sending flag keeps
 * at most one ReportRetryTask scheduled at a time. upload derives the endpoint from the first
 * record, encrypts and posts the text, and saves it again when it could not be sent. Callbacks
 * live in a SparseArray keyed by the content's hashCode and guarded by synchronizing on that
 * array.
 */
package app.upload;

import app.report.LogUtil;
import app.report.ReportHttp;
import app.report.ReportPayload;
import app.report.ReportStorage;
import stat.lib.core.config.SdkFlags;
import app.report.queue.ReportQueue;
import app.report.queue.ReportStore;
import app.sdk.ReportCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportManager implements ReportQueue {

    private static final int SCHEDULE_DELAY = 30;
    private static final int UPLOAD_INTERVAL = 60;

    /**
     * Counts consecutive failed uploads; ReportRetryTask updates it while holding this object's
     * monitor.
     */
    public int retryCount = 0;
    /**
     * True from the moment a sender task is scheduled until that task finishes.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);

    public final ReportStore storage;
    /**
     * Two contents with equal hash codes share one slot, and the later put replaces the earlier
     * one.
     */
    public final SparseArray<ReportCallback> callbacks = new SparseArray<>();
    public final ExecutorService sendExecutor;
    public final ExecutorService retryExecutor;

    public ReportManager(final Context context, File storePath) {
        this.sendExecutor = Executors.newSingleThreadExecutor();
        this.retryExecutor = Executors.newSingleThreadExecutor();

        String body = ReportPayload.deviceInfo(context);

        this.storage = new ReportStorage(this, storePath, body);

        LogUtil.start("flavor:%s;scheduleDelay:%d;period=%d",
            "mq", SCHEDULE_DELAY, UPLOAD_INTERVAL
        );

        // The scheduler is not kept in a field; the first tick comes after 60 minutes and then
        // every 60 minutes.
        ScheduledExecutorService tick = Executors.newSingleThreadScheduledExecutor();
        ReportTicker ticker = new ReportTicker(this, SCHEDULE_DELAY);

        tick.scheduleAtFixedRate(ticker, UPLOAD_INTERVAL,
            UPLOAD_INTERVAL, TimeUnit.MINUTES
        );
    }

    /**
     * Edits content in place; a null rec or content leaves the message empty, so nothing is queued
     * and the callback is never called.
     */
    public void submit(int control, JSONObject content, Map<String, String> rec, boolean queue, ReportCallback callback) {
        LogUtil.info("submit_content:%d", control);

        String message = "";

        build:
        if (rec != null && content != null) {
            try {
                JSONArray array = new JSONArray();

                // control 5 adds "cmdid":5, -1 leaves content without cmdid, and -2 or lower drops
                // the record.
                if (control > -1) {
                    content.put("cmdid", control);
                } else if (control < -1) {
                    // Leaves the message empty, which is reported below
                    break build;
                }

                // Copies rec into a new "data" object, replacing any "data" already in content.
                JSONObject data = new JSONObject();
                Iterator<Map.Entry<String, String>> iterator = rec.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    data.put(entry.getKey(), entry.getValue());
                }

                content.put("data", data);
                array.put(content);
                message = array.toString();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(6, e.toString());
            }
        }

        if (TextUtils.isEmpty(message)) {
            LogUtil.log(5, "submit_content is empty");

            return;
        }

        int dataLength = message.length();

        // Length is counted in chars; a message over 8192 chars is dropped without calling the
        // callback.
        if (dataLength > 8192) {
            LogUtil.warn("submit data is too large[%d]", dataLength);

            return;
        }

        this.enqueue(message, queue, callback);
    }

    public final void enqueue(final String message, boolean delete, ReportCallback listener) {
        // All queue work goes through one thread, so callback registration and queue insertion
        // keep submission order; true here means the in-memory queue and false means direct save.
        this.retryExecutor.execute(() -> ReportManager.this.enqueueWithCallback(message, listener, delete));
    }

    /**
     * code 0 means the server returned errno 0, -1 means the server answered but rejected the
     * report or the reply could not be parsed, and 1 means it was not sent (empty encryption
     * result, empty reply or exception); only code 1 saves the content again.
     */
    public final boolean upload(final String content) {
        String url = "";

        try {
            JSONArray array = new JSONArray(content);

            // An empty array falls into the catch below and uses the fallback URL.
            if (array.length() < 1) {
                throw new Exception("JSONArray size is 0");
            }

            JSONObject obj = array.getJSONObject(0);
            String productId = obj.optString("productid");
            String version = obj.optString("sdkver");
            String channel = obj.getJSONObject("data").optString("ch");
            int cmdid = obj.optInt("cmdid");

            // With no suffix set, the path is built from the first record's productid, sdkver,
            // data.ch and cmdid.
            if (SdkFlags.urlSuffix == null) {
                url = SdkFlags.baseUrl + ReportPayload.buildUrl(productId, version,
                    channel, cmdid);
            } else {
                url = SdkFlags.baseUrl + SdkFlags.urlSuffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(5, "getRealUrl:" + e.toString());

            if (SdkFlags.urlSuffix == null) {
                url = SdkFlags.baseUrl;
            } else {
                url = SdkFlags.baseUrl + SdkFlags.urlSuffix;
            }
        }

        if (SdkFlags.debug) {
            LogUtil.info("report url:%s", url);
        }

        String encrypted = ReportPayload.encrypt(content, SdkFlags.key);

        int code;

        if (TextUtils.isEmpty(encrypted)) {
            code = 1;
            LogUtil.log(5, "report encrypt error");
        } else {
            if (SdkFlags.debug) {
                LogUtil.error("report:dec=%s,enc=%s", content, encrypted);
            }

            ReportHttp http = null;

            try {
                http = new ReportHttp(url);
                // Report requests use a 10 s read timeout and a 6 s connect timeout, replacing the
                // defaults.
                http.session.readTimeout = 10000;
                http.session.connectTimeout = 6000;
                http.session.body = encrypted;

                int responseCode = http.execute(1, "POST");
                String resp = http.session.connection.getResponseBody();

                // An empty reply counts as not sent, which also covers error statuses whose body
                // was never read.
                if (TextUtils.isEmpty(resp)) {
                    code = 1;
                } else {
                    try {
                        JSONObject obj = new JSONObject(resp);
                        int errno = obj.getInt("errno");
                        // A nonzero errno gives -1, which is not saved, so rejected content is not
                        // stored again.
                        code = errno == 0 ? 0 : -1;

                        if (errno != 0) {
                            LogUtil.log(5, "report error:" + resp);
                        }
                    } catch (Exception e) {
                        LogUtil.error("report error:%s,%s", resp, e.toString());
                        e.printStackTrace();
                        code = -1;
                    }
                }

                LogUtil.info("report result:code=%d,msg=%s", responseCode, resp);
            } catch (Exception e) {
                code = 1;
                LogUtil.error("report error:%s", e.toString());
                e.printStackTrace();
            } finally {
                if (http != null) {
                    http.close();
                }
            }
        }

        boolean success = code == 0;
        boolean readyForQueue = code != 1;

        // Content that could not be sent is stored for a later attempt
        if (!readyForQueue) {
            ((ReportStorage) this.storage).save(content);
        }

        // url is reused as log text: the full content in debug mode, otherwise only its length.
        if (SdkFlags.debug) {
            url = content;
        } else {
            url = "" + content.length();
        }

        if (success) {
            LogUtil.log(4, "report success:" + url);
        } else {
            LogUtil.log(5, "report failed:" + url);
        }

        synchronized (this.callbacks) {
            // On failure the callback stays registered, so it is called again the next time the
            // same text is uploaded, until an upload succeeds.
            int key = content.hashCode();
            ReportCallback callback = this.callbacks.get(key);

            if (null != callback) {
                if (success) {
                    this.callbacks.remove(key);
                }

                callback.onResult(success);
            }
        }

        return success;
    }

    /**
     * The callback is registered before queuing so that upload can find it by hash.
     */
    private void enqueueWithCallback(String content, ReportCallback callback, boolean delete) {
        if (callback != null) {
            synchronized (this.callbacks) {
                this.callbacks.put(content.hashCode(), callback);
            }
        }

        ReportStorage storage = (ReportStorage) this.storage;

        if (!TextUtils.isEmpty(content)) {
            if (delete) {
                storage.queue.offer(content);

                // Drops the oldest entries while the count reaches 102400, so the queue holds at
                // most 102399 items; the limit counts items, not bytes.
                while (storage.queue.size() >= 102400) {
                    LogUtil.log(5, "over max size,do pop");
                    storage.queue.poll();
                }
            } else {
                storage.save(content);
            }
        }

        // A sender starts only in queued mode, only when the queue or pending holds something, and
        // only if the flag flips from false to true; otherwise the task already scheduled is left
        // to run.
        if (delete
            && !(storage.queue.isEmpty() && storage.pending.isEmpty())
            && this.sending.compareAndSet(false, true)) {
            LogUtil.log(2, "thread_starting");

            sendExecutor.execute(new ReportRetryTask(this));
        }
    }

}
