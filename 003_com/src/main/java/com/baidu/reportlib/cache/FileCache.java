/*
 * File-backed store for report payloads. Each entry is AES-encrypted, Base64-encoded and ended
 * with "|", and entries are appended to one file per key. setEnabled starts a thread that runs
 * loadCache. loadCache reads the file in 32 KiB chunks, decodeChunk splits complete entries out of
 * them, decrypts each with ReportConfig.secretKey and hands it to the subclass's pushCache, and
 * finally calls the subclass's clearCache. Subclasses write entries through writeCache and use
 * exceedsLimit to decide between appending and truncating.
 */
package com.baidu.reportlib.cache;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.AesCipher;
import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.sender.ReportController;
import com.baidu.reportlib.sender.ReportSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

public abstract class FileCache implements ReportController {
    protected static final int LARGE_SIZE = 32768;
    private static final int MAX_REPORT_SIZE = 4194304;
    protected final File cacheFile;
    protected final ReportSender reportSender;
    private String pendingData;

    public FileCache(ReportSender reportSender, File folder, String key) {
        // A null or empty key gives "rpt_cache". A key "main" gives "main_rpt_cache" in the same
        // folder.
        key = !TextUtils.isEmpty(key) ? key + "_rpt_cache" : "rpt_cache";
        cacheFile = new File(folder, key);
        this.reportSender = reportSender;
    }

    @Override
    public void setEnabled(boolean connected) {
        new Thread(new CacheLoadTask(this, connected)).start();
    }

    /**
     * 加载本地缓存（按“|”分割，解密后加入缓存，最后清理缓存文件）
     */
    public void loadCache(boolean checkSize) {
        // A file larger than 4194304 bytes is deleted unread.
        if (cacheFile.length() > MAX_REPORT_SIZE) {
            boolean del = cacheFile.delete();
            Logger.warn("cache file was corrupted,del=%b", del);
        } else if (cacheFile.length() <= 0) {
            Logger.log(android.util.Log.DEBUG, "empty cache file");
        } else {
            // Clears any carry-over from an earlier load so it is not prefixed to this file's
            // first entry.
            pendingData = "";
            FileInputStream input = null;
            try {
                input = new FileInputStream(cacheFile);
                byte[] buffer = new byte[1024 * 32];
                int readByteCount;
                String tmp;
                while ((readByteCount = input.read(buffer)) > 0) {
                    // A short read is trimmed so bytes left in the buffer from the previous read
                    // are not decoded again.
                    tmp = new String(readByteCount == buffer.length ? buffer : Arrays.copyOf(buffer, readByteCount));
                    decodeChunk(tmp);
                }
                input.close();
            } catch (Exception e) {
                Logger.log(android.util.Log.VERBOSE, "report loadCache:" + e.toString());
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        Logger.log(android.util.Log.WARN, e.toString());
                    }
                }
                // Runs in finally, so the subclass clears the file even when reading throws.
                clearCache();
            }
        }
    }

    /**
     * Opens the file in "rws" mode so each write is synced to storage. Overwrite truncates to zero
     * before writing; otherwise the data is appended at the end. Errors are logged and not thrown.
     */
    protected final void writeCache(String data, boolean isOverWrite) {
        RandomAccessFile output = null;
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            output = new RandomAccessFile(cacheFile, "rws");
            if (isOverWrite) {
                output.setLength(0);
            } else {
                output.seek(cacheFile.length());
            }
            output.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.log(android.util.Log.ERROR, e.toString());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    Logger.log(android.util.Log.WARN, e.toString());
                }
            }
        }
    }

    public abstract void clearCache();

    public abstract void pushCache(String data);

    /**
     * True at exactly 4194304 or more, one byte lower than the size at which loadCache deletes.
     */
    protected static boolean exceedsLimit(long length) {
        return length >= MAX_REPORT_SIZE;
    }

    // 末尾不以“|”结尾的片段保留到下一块数据再拼接
    private void decodeChunk(String currentData) {
        // Example: the chunk "A|B|C" splits into A, B and C. A and B are decoded, and C is kept in
        // pendingData. If the next chunk is "D|", the combined "CD|" splits into just "CD",
        // because split drops the trailing empty string, and CD is decoded.
        pendingData += currentData;
        List<String> lines = Arrays.asList(pendingData.split("\\|"));
        // Whether every piece is complete depends only on this chunk ending in "|".
        boolean compact = currentData.lastIndexOf("|") == (currentData.length() - 1);
        if (compact) {
            pendingData = "";
        }
        for (int i = 0; i < lines.size(); i++) {
            String cacheItem = lines.get(i);
            if (compact || i != lines.size() - 1) {
                try {
                    // Bad Base64 throws IllegalArgumentException and becomes "", the same value
                    // decrypt returns on its own failures.
                    cacheItem = AesCipher.decrypt(Base64.decode(cacheItem, Base64.NO_WRAP), ReportConfig.secretKey);
                } catch (IllegalArgumentException e) {
                    cacheItem = "";
                }
                if (TextUtils.isEmpty(cacheItem)) {
                    Logger.log(android.util.Log.ERROR, "encrypt cache item error");
                } else if (cacheItem.length() > LARGE_SIZE) {
                    Logger.warn("cache is too large[%d], continued", cacheItem.length());
                } else {
                    pushCache(cacheItem);
                }
            } else {
                pendingData = cacheItem;
                break;
            }
        }
    }

}
