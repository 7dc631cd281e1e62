/*
 * Keeps a small key-value map as one JSON text file shared across the app's processes, in a tvsafe
 * folder next to the app's data directory. Nothing is cached. Each get rereads and parses the
 * whole file, and each put rereads it, changes one key and rewrites it whole. Reads take a shared
 * file lock and writes an exclusive one, so a writer waits for readers and readers wait for a
 * writer.
 */
package com.baidu.common.file;

import android.content.Context;

import com.baidu.common.log.BDLog;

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

public final class InterProcessStorage {
    /**
     * Held weakly on the application context, which lives as long as the process.
     */
    private WeakReference<Context> contextRef;
    private String fileName = "";

    private InterProcessStorage(Context context, String fileName) {
        this.fileName = fileName;
        Context appContext = context.getApplicationContext();
        this.contextRef = new WeakReference<>(appContext != null ? appContext : context);
    }

    /**
     * Returns an empty string if the file is missing or any read fails. Text read before an
     * exception is dropped, because it is only appended after the loop.
     */
    private String readFile() {
        File file;
        FileInputStream fis = null;
        FileChannel channel = null;
        FileLock lock = null;
        StringBuilder sb = new StringBuilder("");
        ensureStorageDir();
        file = new File(getStorageDir() + File.separator + fileName);
        if (!file.exists() ) {
            return "";
        }

        try {
            fis = new FileInputStream(file);
            channel = fis.getChannel();
            // Shared lock over the whole file range. Other readers proceed, but it blocks while a
            // writer holds the exclusive lock.
            lock = channel.lock(0, Long.MAX_VALUE, true);
            byte[] buffer = new byte[1024];
            int byteread;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((byteread = fis.read(buffer)) > 0) {
                // Bytes are gathered first and decoded once with the platform charset, so a
                // multibyte character split across a 1024-byte boundary stays intact.
                bos.write(buffer, 0, byteread);
            }
            sb.append(bos.toString());
        } catch (Exception e) {
            BDLog.w("InterProcessStorage", e.toString());
        } finally {
            try {
                if (null != lock) {
                    lock.release();
                }
            } catch (IOException e) {
                BDLog.w("InterProcessStorage", e.toString());
            }
            QuietlyClose.close(channel);
            QuietlyClose.close(fis);
        }
        return sb.toString();
    }

    /**
     * Takes the parent of the files directory and cuts it at the first /Plugin, or else at the
     * first /files. For example, a parent of /data/data/pkg/Plugin/x becomes
     * /data/data/pkg/tvsafe. A plain /data/data/pkg has no match and also gives
     * /data/data/pkg/tvsafe. A match at index 0 is not cut.
     */
    private String getStorageDir() {
        Context context = contextRef.get();
        String path = context.getFilesDir().getParent();
        int index = path.indexOf("/Plugin");
        if (index == -1) {
            index = path.indexOf("/files");
        }
        if (index > 0) {
            path = path.substring(0, index);
        }
        String dir = path + File.separator + "tvsafe";
        return dir;
    }


    /**
     * A failed mkdirs is only logged. readFile then finds no file and returns empty, and
     * writeFile's open fails inside its catch.
     */
    private void ensureStorageDir() {
        File folder = new File(getStorageDir());
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                BDLog.w("InterProcessStorage", "mkdirs failed!");
            }
        }
    }

    public static InterProcessStorage newInstance(Context context, String fileName) {
        return new InterProcessStorage(context, fileName);
    }

    /**
     * The runtime type of defaultValue picks the getter, so it must be a non-null String, Boolean,
     * Integer, Float or Long. Any other type, a missing key, an unparsable file or a value that
     * cannot be converted all return defaultValue.
     */
    public <T> T get(String key, T defaultValue) {
        String jsonString = readFile();
        BDLog.i("ips", jsonString);
        JSONObject json = null;
        if (jsonString.length() > 0) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                BDLog.w("InterProcessStorage", e.toString());
            }
        }
        if (null == json) {
            json = new JSONObject();
        }

        try {
            if (defaultValue instanceof String) {
                return (T) (json.has(key) ? json.getString(key) : defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return (T) (json.has(key) ? (Boolean) json.getBoolean(key) : defaultValue);
            } else if (defaultValue instanceof Integer) {
                return (T) (json.has(key) ? (Integer) json.getInt(key) : defaultValue);
            } else if (defaultValue instanceof Float) {
                // The JSON object is read as a double and narrowed, since JSONObject offers no
                // float getter.
                return (T) (json.has(key) ? (Float) ((float) json.getDouble(key)) : defaultValue);
            } else if (defaultValue instanceof Long) {
                return (T) (json.has(key) ? (Long) json.getLong(key) : defaultValue);
            }
        } catch (JSONException e) {
            BDLog.w("InterProcessStorage", e.toString());
        }
        return defaultValue;
    }

    /**
     * If the file does not parse, it is replaced by an object holding only this key. Unlisted
     * types are stored as their toString text, so a null value throws NullPointerException outside
     * the catch.
     */
    public void put(String key, Object value) {
        String jsonString = readFile();
        JSONObject json = null;
        if (jsonString.length() > 0) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                BDLog.w("InterProcessStorage", e.toString());
            }
        }
        if (null == json) {
            json = new JSONObject();
        }

        try {
            if (value instanceof String) {
                json.put(key, (String) value);
            } else if (value instanceof Integer) {
                json.put(key, (Integer) value);
            } else if (value instanceof Boolean) {
                json.put(key, (Boolean) value);
            } else if (value instanceof Float) {
                json.put(key, (Float) value);
            } else if (value instanceof Long) {
                json.put(key, (Long) value);
            } else if (value instanceof JSONObject) {
                json.put(key, value);
            } else {
                json.put(key, value.toString());
            }
        } catch (JSONException e) {
            BDLog.w("InterProcessStorage", e.toString());
        }
        writeFile(json.toString());
    }

    private void writeFile(String content) {
        File file;
        FileOutputStream fos = null;
        FileChannel channel = null;
        FileLock lock = null;
        ensureStorageDir();
        file = new File(getStorageDir() + File.separator + fileName);
        try {
            // Opened in append mode so the file is only truncated once the lock is held.
            fos = new FileOutputStream(file, true);
            channel = fos.getChannel();

            // write is blocked if someone is reading file
            lock = channel.lock();
            channel.truncate(0);

            // getBytes uses the platform default charset, the same one readFile's
            // ByteArrayOutputStream.toString decodes with.
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception e) {
            BDLog.w("InterProcessStorage", e.toString());
        } finally {
            try {
                if (null != lock) {
                    lock.release();
                }
            } catch (IOException e) {
                BDLog.w("InterProcessStorage", e.toString());
            }
            QuietlyClose.close(channel);
            QuietlyClose.close(fos);
        }
    }
}
