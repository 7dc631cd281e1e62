package app.report;

import android.text.TextUtils;

import app.report.queue.ReportStore;
import app.upload.ReportManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import stat.lib.core.config.SdkFlags;

/**
 * The waiting uploads of one process: the send queue (queue), the batches loaded back from the
 * cache file (pending), and the cache file itself, which holds sealed records (see
 * ReportPayload.encrypt) each ending in "|". Loading the file moves its records, merged into
 * batches of at most 32768 characters, to pending, deletes the file and starts an upload.
 */
public final class ReportStorage implements ReportStore {

    private static final int BATCH_SIZE = 32768;
    private static final long MAX_FILE_SIZE = 4194304L;
    private static final long LOAD_SIZE = 102400L;
    private static final int MAX_PENDING = 10 * 1024 - 1;
    private static final int MERGE_COUNT = 40;
    private static final int LOAD_DELAY_SECONDS = 30;

    /** Uploads to send now, oldest first. */
    public final Queue<String> queue = new LinkedBlockingQueue<>();
    /** Batches loaded from the cache file, sent after the queue. */
    public final Queue<String> pending = new LinkedBlockingQueue<>();
    /**
     * True once the cache file grew past 100 KiB and was loaded for that; cleared before each
     * scheduled load, so each period loads for size at most once.
     */
    public volatile boolean loaded;

    private final ReportManager owner;
    private final File cacheFile;
    private final List<String> batch = new ArrayList<>();
    private int batchChars;

    /**
     * The cache file is dir/&lt;label&gt;_rpt_cache, or dir/rpt_cache for an empty label.
     */
    public ReportStorage(ReportManager owner, File dir, String label) {
        this.owner = owner;
        this.cacheFile = new File(dir, TextUtils.isEmpty(label) ? "rpt_cache" : label + "_rpt_cache");
    }

    /**
     * Seals content and appends it to the cache file. A record that would make the file reach
     * 4 MiB replaces the file's content instead. Once the file passes 100 KiB it is loaded for
     * upload (once per period, see loaded).
     */
    @Override
    public void save(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        synchronized (this) {
            String record = ReportPayload.encrypt(content, SdkFlags.key);
            if (TextUtils.isEmpty(record)) {
                LogUtil.log(5, "report encrypt error");
                return;
            }
            record += "|";
            if (record.length() >= MAX_FILE_SIZE) {
                LogUtil.warn("large size data=%d", record.length());
                return;
            }
            write(record, record.length() + cacheFile.length() >= MAX_FILE_SIZE);
            if (cacheFile.length() >= LOAD_SIZE) {
                if (!loaded) {
                    loaded = true;
                    LogUtil.log(5, "reach specific size to report");
                    loadFile();
                } else {
                    LogUtil.log(5, "reach specific size many times,ignore report");
                }
            }
        }
    }

    /**
     * The next upload: with several in the queue, their arrays merged until at least 40 records;
     * else the queue's head; else the next loaded batch; null when nothing waits.
     */
    @Override
    public String nextRecord() {
        if (queue.size() > 1) {
            try {
                JSONArray merged = new JSONArray(queue.peek());
                queue.poll();
                int before = merged.length();
                while (merged.length() < MERGE_COUNT) {
                    String next = queue.peek();
                    if (next == null) {
                        break;
                    }
                    JSONArray array;
                    try {
                        array = new JSONArray(next);
                    } catch (Exception e) {
                        LogUtil.log(5, e.toString());
                        break;
                    }
                    queue.poll();
                    for (int i = 0; i < array.length(); i++) {
                        merged.put(array.get(i));
                    }
                }
                LogUtil.debug("merge form %d to %d", before, merged.length());
                return merged.toString();
            } catch (Exception e) {
                LogUtil.log(5, e.toString());
            }
        }
        String value = queue.poll();
        return TextUtils.isEmpty(value) ? pending.poll() : value;
    }

    /**
     * Loads the cache file for upload, after a random wait below 30 s when delay is true.
     */
    public void load(boolean delay) {
        int seconds = delay ? new Random().nextInt(LOAD_DELAY_SECONDS) : 0;
        LogUtil.debug("load cache-delay[%d]sec", seconds);
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        LogUtil.log(3, "load cache-begin");
        synchronized (this) {
            loadFile();
        }
    }

    private void loadFile() {
        long length = cacheFile.length();
        if (length > MAX_FILE_SIZE) {
            LogUtil.warn("cache file was corrupted,del=%b", cacheFile.delete());
            return;
        }
        if (length <= 0) {
            LogUtil.log(3, "empty cache file");
            return;
        }
        try {
            byte[] bytes = new byte[(int) length];
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            for (String record : new String(bytes, StandardCharsets.US_ASCII).split("\\|")) {
                if (record.isEmpty()) {
                    continue;
                }
                String content = ReportPayload.decrypt(record, SdkFlags.key);
                if (TextUtils.isEmpty(content)) {
                    LogUtil.log(6, "encrypt cache item error");
                } else if (content.length() > BATCH_SIZE) {
                    LogUtil.warn("cache is too large[%d], continued", content.length());
                } else {
                    addToBatch(content);
                }
            }
        } catch (Exception e) {
            LogUtil.log(2, "report loadCache:" + e);
        } finally {
            // A file that could not be read is dropped too, so it is not loaded again and again.
            cacheFile.delete();
            flushBatch();
        }
    }

    private void addToBatch(String content) {
        if (batchChars + content.length() > BATCH_SIZE) {
            flushBatch();
        }
        batchChars += content.length();
        batch.add(content);
    }

    /**
     * Moves the current batch, its arrays merged into one, to pending and starts an upload.
     */
    private void flushBatch() {
        String merged = null;
        if (batch.size() == 1) {
            merged = batch.get(0);
        } else if (batch.size() > 1) {
            JSONArray results = new JSONArray();
            for (String line : batch) {
                try {
                    JSONArray array = new JSONArray(line);
                    for (int i = 0; i < array.length(); i++) {
                        results.put(array.getJSONObject(i));
                    }
                } catch (Exception e) {
                    try {
                        results.put(new JSONObject(line));
                    } catch (Exception e2) {
                        LogUtil.log(5, e2.toString());
                    }
                }
            }
            if (results.length() > 0) {
                merged = results.toString();
            }
        }
        batch.clear();
        batchChars = 0;
        if (merged == null) {
            return;
        }
        pending.offer(merged);
        while (pending.size() >= MAX_PENDING) {
            pending.poll();
        }
        owner.enqueue("", true, null);
    }

    private void write(String record, boolean overwrite) {
        File dir = cacheFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            LogUtil.log(6, "mkdirs failed!");
        }
        try (RandomAccessFile out = new RandomAccessFile(cacheFile, "rws")) {
            if (overwrite) {
                out.setLength(0);
            } else {
                out.seek(out.length());
            }
            out.write(record.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.log(6, e.toString());
        }
    }
}
