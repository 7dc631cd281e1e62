/*
 * Keeps a SQLite cache of cloud scan results, keyed by the MD5 of a file's path together with the
 * file's last-modified time and size, so a file that changes on disk no longer matches its cached
 * row. Each result is stored as a Java-serialized blob next to its insertion time in milliseconds.
 * Reads drop and delete any row older than cacheTimeout. One lazily created instance owns a single
 * CacheDbHelper, and each data method reaches the writable database through getDatabase.
 * insertScanResults writes rows, queryScanResult looks up one path, queryAllScanResults returns
 * every live row, and clearCache empties the results table.
 */
package com.baidu.security.engine.cloud.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XraySqliteInstrument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class CloudCacheManager {
    /**
     * Holds the single manager and is assigned only inside the synchronized block of getInstance.
     */
    private static volatile CloudCacheManager instance = null;
    // cached results older than one hour are discarded
    private static long cacheTimeout = 60 * 60 * 1000;
    /**
     * Created once in the constructor. SQLiteOpenHelper opens the database file only on the first
     * getWritableDatabase, and that is also when onCreate, onUpgrade or onDowngrade runs.
     */
    private CacheDbHelper dbHelper;

    private CloudCacheManager() {
        // getInstance takes no Context, so the database file is created under the context held by
        // AppCtxHolder.
        dbHelper = new CacheDbHelper(AppCtxHolder.getContext());
    }

    /**
     * Double-checked lazy init; the field is volatile, so other threads see a fully constructed
     * instance.
     */
    public static CloudCacheManager getInstance() {
        if (instance == null) {
            synchronized (CloudCacheManager.class) {
                if (instance == null) {
                    instance = new CloudCacheManager();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper keeps the opened database, so repeated calls reuse one connection
        // rather than reopening the file.
        return dbHelper.getWritableDatabase();
    }

    public void clearCache() {
        SQLiteDatabase db = getDatabase();
        // Removes every cached scan result but leaves the schema and the threatinfo table in
        // place.
        XraySqliteInstrument.execSQL(db, "delete from cloud_cache_info");
    }

    @Instrumented
    private static class CacheDbHelper extends SQLiteOpenHelper {
        private static String dbName = "baidu_cloud_cache.db";
        /**
         * Changing this number in either direction makes the helper drop both tables and recreate
         * them, so every cached row is lost.
         */
        private static int dbVersion = 6;

        public CacheDbHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The timestamp, size and insert_time columns hold numbers but have TEXT affinity, so
            // written values are stored as text. String selection arguments built with "" + value
            // therefore match them, and cursor.getLong parses them back into numbers.
            String CREATE_TABLE_SQL = "create table cloud_cache_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,path_md5 TEXT,file_timestamp TEXT,file_size TEXT,insert_time TEXT,result BLOB)";
            XraySqliteInstrument.execSQL(db, CREATE_TABLE_SQL);
            String CREATE_INFO_TABLE_SQL = "create table threatinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,description TEXT,insert_time TEXT)";
            XraySqliteInstrument.execSQL(db, CREATE_INFO_TABLE_SQL);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.logNotice("CloudEngineCacheManger", "CloudCacheDBHelper onDowngrade oldVersion : " + oldVersion + " , newVersion : " + newVersion);
            // No migration is attempted. Both tables are dropped and onCreate rebuilds them empty.
            if (oldVersion != newVersion) {
                XraySqliteInstrument.execSQL(db, "drop table if exists cloud_cache_info");
                XraySqliteInstrument.execSQL(db, "drop table if exists threatinfo");
                onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Uses the same drop-and-recreate as onDowngrade, so an upgrade also discards all
            // cached results.
            if (oldVersion != newVersion) {
                XraySqliteInstrument.execSQL(db, "drop table if exists cloud_cache_info");
                XraySqliteInstrument.execSQL(db, "drop table if exists threatinfo");
                onCreate(db);
            }
        }
    }

    //查询所有扫描结果
    public List<CloudScanResult> queryAllScanResults(boolean isViruse) {
        List<CloudScanResult> resultList = new ArrayList<CloudScanResult>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ObjectInputStream inputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            // Reads every row with no filter. Staleness is judged per row in Java, not in SQL.
            cursor = XraySqliteInstrument.query(db, "cloud_cache_info", new String[]{"insert_time", "path_md5", "file_timestamp", "file_size", "result"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logNotice("CloudEngineCacheManger", "queryAllCloudScanResult cursor count : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    // These four values are kept so that the delete calls below can find this row
                    // again, because _id is not among the selected columns.
                    long fileTime = cursor.getLong(cursor.getColumnIndex("insert_time"));
                    String md5 = cursor.getString(cursor.getColumnIndex("path_md5"));
                    long timeStamp = cursor.getLong(cursor.getColumnIndex("file_timestamp"));
                    long size = cursor.getLong(cursor.getColumnIndex("file_size"));
                    // With cacheTimeout at 3,600,000 ms, a row inserted exactly 3,600,000 ms ago
                    // is still returned, and one inserted 3,600,001 ms ago is deleted. A row whose
                    // insert_time lies in the future gives a negative age and is kept.
                    if (System.currentTimeMillis() - fileTime <= cacheTimeout) {
                        byte result_buf[] = cursor.getBlob(cursor.getColumnIndex("result"));
                        byteArrayInputStream = new ByteArrayInputStream(result_buf);
                        // A row that fails to deserialize is logged and deleted, and the loop
                        // goes on with the rows after it.
                        CloudScanResult cacheInfo;
                        try {
                            inputStream = new ObjectInputStream(byteArrayInputStream);
                            cacheInfo = (CloudScanResult) inputStream.readObject();
                        } catch (Exception e) {
                            FileTools.logError(e);
                            // Keys the delete on all four stored values. If duplicate rows share
                            // them, all of those rows are removed together.
                            XraySqliteInstrument.delete(db, "cloud_cache_info", "insert_time=? and path_md5=? and file_timestamp=? and file_size=? ", new String[]{"" + fileTime, "" + md5, "" + timeStamp, "" + size});
                            continue;
                        }
                        LogUtil.logNotice("CloudEngineCacheManger", "queryAllCloudScanResult onlyVirus : " + isViruse);
                        if (isViruse) {
                            // With isViruse set, results of level 0 or 1 are left out and every
                            // other level is kept. Without it, every row that deserializes is
                            // returned.
                            if (cacheInfo.getLevel() == 1 || cacheInfo.getLevel() == 0) {
                                LogUtil.logNotice("CloudEngineCacheManger", "queryAllCloudScanResult skip : " + cacheInfo.toString());
                            } else {
                                resultList.add(cacheInfo);
                                LogUtil.logNotice("CloudEngineCacheManger", "queryAllCloudScanResult add : " + cacheInfo.toString());
                            }
                        } else {
                            resultList.add(cacheInfo);
                        }
                    } else {
                        // The delete runs inside the log call, so the logged number is the count
                        // of rows removed for this key.
                        LogUtil.logNotice("CloudEngineCacheManger", "queryAllCloudScanResult cache timeout, go cloudscan, delete from table, row : " + XraySqliteInstrument.delete(db, "cloud_cache_info", "insert_time=? and path_md5=? and file_timestamp=? and file_size=? ", new String[]{"" + fileTime, "" + md5, "" + timeStamp, "" + size}));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FileTools.closeQuietly(byteArrayInputStream);
            FileTools.closeQuietly(inputStream);
        }
        LogUtil.logNotice("CloudEngineCacheManger", "queryAllCloudScanResult final size : " + resultList.size());
        return resultList;
    }

    //查询一条扫描结果
    public CloudScanResult queryScanResult(String path) {
        SQLiteDatabase db = getDatabase();
        CloudScanResult result = null;
        Cursor cursor = null;
        ObjectInputStream inputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            // An empty path, or a path whose file no longer exists, returns null without touching
            // the table, which the caller sees as a miss.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            // The key is rebuilt from the file's current state. If the file was modified or
            // resized after insertion, no row matches and null is returned.
            String filePathMD5 = Md5Util.md5String(path);
            String lastModified = "" + file.lastModified();
            String filesize = "" + file.length();
            cursor = XraySqliteInstrument.query(db, "cloud_cache_info", new String[]{"insert_time", "result"}, "path_md5=? and file_timestamp=? and file_size=? ", new String[]{filePathMD5, lastModified, filesize}, null, null, null);
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                long fileTime = cursor.getLong(cursor.getColumnIndex("insert_time"));
                if (System.currentTimeMillis() - fileTime <= cacheTimeout) {
                    byte result_buf[] = cursor.getBlob(cursor.getColumnIndex("result"));
                    byteArrayInputStream = new ByteArrayInputStream(result_buf);
                    inputStream = new ObjectInputStream(byteArrayInputStream);
                    result = (CloudScanResult) inputStream.readObject();
                    LogUtil.logNotice("CloudEngineCacheManger", "cloudscan queryCloudScanResult cache : " + result.toString());
                } else {
                    // The stale row is removed under the same key and result stays null, so the
                    // caller gets a miss.
                    int row = XraySqliteInstrument.delete(db, "cloud_cache_info", "path_md5=? and file_timestamp=? and file_size=? ", new String[]{filePathMD5, lastModified, filesize});
                    LogUtil.logNotice("CloudEngineCacheManger", "cloudscan queryCloudScanResult cache timeout, go cloudscan, delete from table, row : " + row);
                }
            }
        } catch (OptionalDataException e) {
            FileTools.logError(e);
        } catch (StreamCorruptedException e) {
            FileTools.logError(e);
        } catch (IOException e) {
            FileTools.logError(e);
        } catch (ClassNotFoundException e) {
            FileTools.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FileTools.closeQuietly(byteArrayInputStream);
            FileTools.closeQuietly(inputStream);
        }
        return result;
    }

    //插入新的扫描结果
    public void insertScanResults(List<CloudScanResult> cloudScanResults) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        long start = System.currentTimeMillis();
        // A null list does nothing. An empty list opens and commits an empty transaction.
        if (cloudScanResults != null) {
            // All writes share one transaction. They are committed together only if the loop
            // finishes, and any exception that escapes the loop rolls every write back.
            db.beginTransaction();
            try {
                CloudScanResult cloudScanResult = null;
                for (int index = 0; index < cloudScanResults.size(); index++) {
                    cloudScanResult = cloudScanResults.get(index);
                    ByteArrayOutputStream baos = null;
                    ObjectOutputStream oos = null;
                    byte[] buf = null;
                    // If serialization fails, buf stays null and this result is skipped without
                    // aborting the others.
                    try {
                        baos = new ByteArrayOutputStream();
                        oos = new ObjectOutputStream(baos);
                        oos.writeObject(cloudScanResult);
                        oos.flush();
                        buf = baos.toByteArray();
                    } catch (IOException e) {
                        FileTools.logError(e);
                    } finally {
                        FileTools.closeQuietly(baos);
                        FileTools.closeQuietly(oos);
                    }
                    if (buf != null && buf.length > 0) {
                        String path = cloudScanResult.getPath();
                        String filePathMD5 = Md5Util.md5String(path);
                        File file = new File(path);
                        // A result whose file is gone is skipped, because the file's timestamp and
                        // size are needed to build its key.
                        if (!file.exists()) {
                            continue;
                        }

                        ContentValues values = new ContentValues();
                        values.put("path_md5", filePathMD5);
                        // The key comes from the file's state at this call, not from data inside
                        // the result, so queryScanResult later matches only while the file is
                        // unchanged.
                        values.put("file_timestamp", "" + file.lastModified());
                        values.put("file_size", "" + file.length());
                        // Stores the time of this write, so an update refreshes it and restarts
                        // the timeout window for that file.
                        values.put("insert_time", System.currentTimeMillis());
                        values.put("result", buf);
                        String where = "path_md5=? and file_timestamp=? and file_size=? ";
                        String[] whereArgs = new String[]{filePathMD5, "" + file.lastModified(), "" + file.length()};
                        // Checking for an existing row before writing keeps one row per key: a
                        // match is updated in place, and otherwise a new row is inserted.
                        cursor = XraySqliteInstrument.query(db, "cloud_cache_info", new String[]{"insert_time", "result"}, where, whereArgs, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            XraySqliteInstrument.update(db, "cloud_cache_info", values, where, whereArgs);
                        } else {
                            XraySqliteInstrument.insert(db, "cloud_cache_info", null, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                long timeUsed = System.currentTimeMillis() - start;
                LogUtil.logNotice("CloudEngineCacheManger", "cloud engine insertCloudScanResultList time  : " + timeUsed);
                // Reached only if no exception left the loop. endTransaction in the finally block
                // then commits, and without this mark it rolls back.
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }
    }

}
