/*
 * Stores key/value pairs as a single JSON object in a file under a tvsafe directory beside the
 * app's data directory, so the package's plugins and processes can share it. Each put reads and
 * parses the whole file, sets one key and writes the whole object back. Each get reads and parses
 * the file and returns the stored value or the caller's default. File locks guard each read and
 * each write. Errors are logged and not thrown, so a missing, unreadable or invalid file behaves
 * like an empty object.
 */
package com.baidu.common.file;

import android.content.Context;

import app.tiny.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 跨插件、跨进程文件存储工具
 */

public final class InterProcessStorage {

    /**
     * Held weakly, so this object does not keep the context alive.
     */
    private WeakReference<Context> contextRef;
    private String fileName = "";
    private static final String TAG = "InterProcessStorage";

    private InterProcessStorage(Context context, String fileName) {
        this.fileName = fileName;
        contextRef = new WeakReference<>(context);
    }

    public static InterProcessStorage create(Context context, String filename) {
        return new InterProcessStorage(context, filename);
    }

    /**
     * Derives the directory from the parent of the files dir: a parent such as
     * /data/data/p/Plugin/x is cut before /Plugin, giving /data/data/p/tvsafe, while /data/data/p
     * has neither marker and just gets /tvsafe appended.
     */
    private String getStoragePath() {
        String path = contextRef.get().getFilesDir().getParent();
        // 截取到包名目录
        int stopIdx = path.indexOf("/Plugin");
        if (stopIdx == -1) stopIdx = path.indexOf("/files");
        // The check for > 0 leaves the path whole when neither marker is found (-1) or when a
        // marker sits at index 0.
        if (stopIdx > 0) path = path.substring(0, stopIdx);
        path += File.separator + "tvsafe";
        return path;
    }

    private void ensureDirectory() {
        File dir = new File(getStoragePath());
        if (!(dir.exists())) {
            // Failure is only logged; reads then find no file, and writes fail inside their own
            // try block.
            if (!dir.mkdirs()) Logger.error(TAG, "mkdirs failed!");
        }
    }

    private String readFile() {
        ensureDirectory();
        String fullName = getStoragePath() + File.separator + fileName;
        File file = new File(fullName);

        // A missing file yields an empty string, which put and get treat as an empty JSON object.
        if (!file.exists()) {
            return "";
        }
        StringBuilder result = new StringBuilder("");
        byte[] cache = new byte[1024];
        int tmp = 0;
        FileInputStream fin = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            fin = new FileInputStream(file);
            channel = fin.getChannel();
            // Shared lock over the whole range: readers may hold it at the same time, but a
            // writer's exclusive lock excludes them.
            lock = channel.lock(0, Long.MAX_VALUE, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((tmp = fin.read(cache)) > 0) {
                // Bytes are collected first, then decoded once with the default charset.
                bytes.write(cache, 0, tmp);
            }
            result.append(new String(bytes.toByteArray()));
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        } finally {
            if (null != lock)
                try {
                    lock.release();
                } catch (IOException e) {
                    Logger.error(TAG, e.toString());
                }
            FileUtils.closeQuietly(channel);
            FileUtils.closeQuietly(fin);
        }
        return result.toString();
    }

    /**
     * Read-modify-write: the current file is parsed, one key is set and the whole object is
     * rewritten. Content that cannot be parsed is replaced by a new object that holds only this
     * key.
     */
    public void put(String key, Object value) {
        String result = readFile();
        JSONObject json = null;
        if (result.length() > 0) {
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                Logger.error(TAG, e.toString());
            }
        }
        if (null == json) {
            json = new JSONObject();
        }
        try {
            // The listed types keep their JSON type and a JSONObject is nested as it is, while any
            // other type, such as Double, is stored as its toString text.
            if (value instanceof String)
                json.put(key, (String) value);
            else if (value instanceof Integer)
                json.put(key, (Integer) value);
            else if (value instanceof Boolean)
                json.put(key, (Boolean) value);
            else if (value instanceof Float)
                json.put(key, (Float) value);
            else if (value instanceof Long)
                json.put(key, (Long) value);
            else if (value instanceof JSONObject)
                json.put(key, value);
            else
                json.put(key, value.toString());
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
        // Runs even when setting the key failed, rewriting the file with the object unchanged.
        writeFile(json.toString());
    }

    private void writeFile(String content) {
        ensureDirectory();
        String fullName = getStoragePath() + File.separator + fileName;
        File file = new File(fullName);

        FileOutputStream fout = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            // Opened without truncation; the file is truncated only after the lock is taken.
            fout = new FileOutputStream(file, true);
            channel = fout.getChannel();
            // Exclusive lock, taken before truncating so a reader holding the shared lock never
            // sees a half-written file.
            lock = channel.lock();
            channel.truncate(0);
            // Encodes with the platform default charset, which matches the decode in readFile.
            fout.write(content.getBytes());
            fout.flush();
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        } finally {
            if (null != lock)
                try {
                    lock.release();
                } catch (IOException e) {
                    Logger.error(TAG, e.toString());
                }
            FileUtils.closeQuietly(channel);
            FileUtils.closeQuietly(fout);
        }
    }

    /**
     * Picks the JSON getter by the runtime type of defaultValue; a missing key, a value that
     * cannot be converted, or a default of any other type, null included, returns defaultValue.
     */
    public <T> T get(String key, T defaultValue) {
        String value = readFile();
        Logger.info("ips", value);
        JSONObject json = null;
        if (value.length() > 0) {
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                Logger.error(TAG, e.toString());
            }
        }
        if (null == json) {
            json = new JSONObject();
        }
        try {
            if (defaultValue instanceof String) {
                if (json.has(key)) return (T) json.getString(key);
            } else if (defaultValue instanceof Boolean) {
                if (json.has(key)) return (T) Boolean.valueOf(json.getBoolean(key));
            } else if (defaultValue instanceof Integer) {
                if (json.has(key)) return (T) Integer.valueOf(json.getInt(key));
            } else if (defaultValue instanceof Float) {
                // Numbers are read as double and then narrowed, so the result has only float
                // precision.
                if (json.has(key)) return (T) Float.valueOf((float) json.getDouble(key));
            } else if (defaultValue instanceof Long) {
                if (json.has(key)) return (T) Long.valueOf(json.getLong(key));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
        return defaultValue;
    }
}
