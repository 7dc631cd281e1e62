/*
 * Caches scan results and engine version names in a local SQLite database behind a lazily built
 * singleton. Each scan result is Java-serialized into a BLOB row keyed by the MD5 of its file path
 * plus the file's last-modified time and size, so a lookup hits only while the file is unchanged
 * on disk. saveResults writes or overwrites rows in one transaction, and queryResultByPath and
 * queryAllResults deserialize them back. Rows start with uploaded=0; getUnuploadedResults returns
 * their JSON payloads keyed by row id, and those ids can be passed to markUploaded to set them to
 * 1. Any schema version change drops both tables and recreates them empty.
 */
package com.baidu.security.engine.acs.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.acs.model.AcsEngineModel;
import com.baidu.security.engine.acs.model.AcsScanResult;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ScanCacheManager {
    private static volatile ScanCacheManager instance;
    /**
     * Owns the database file; every public method gets its connection through this helper.
     */
    private DbHelper dbHelper;

    private ScanCacheManager() {
        // SQLiteOpenHelper does not open or create baidu_acs_cache.db here; that happens on the
        // first getDatabase call.
        dbHelper = new DbHelper(AppCtxHolder.getContext());
    }

    /**
     * Double-checked lazy singleton; the field is volatile, so other threads see it fully built.
     */
    public static ScanCacheManager getInstance() {
        if (instance == null) {
            synchronized (ScanCacheManager.class) {
                if (instance == null) {
                    instance = new ScanCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads also use the writable database; the first call runs onCreate, onUpgrade or onDowngrade
     * as the stored version requires.
     */
    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Removes every cached scan row, uploaded or not, and leaves the engine info table untouched.
     */
    public void clearCache() {
        XraySqliteInstrument.execSQL(getDatabase(), "delete from local_scan_cache");
    }

    /**
     * Returns the version names from the first engine info row, or null when the table is empty;
     * saveEngineInfo keeps at most one row, so the first is the only one.
     */
    public AcsEngineModel getEngineInfo() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        AcsEngineModel model = null;
        try {
            cursor = XraySqliteInstrument.query(db, "acs_engine_info", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                model = new AcsEngineModel();
                model.setLibVName(cursor.getString(cursor.getColumnIndex("lib_vname")));
                model.setEngineVName(cursor.getString(cursor.getColumnIndex("engine_vname")));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return model;
    }

    /**
     * Collects the JSON payload of each row still marked uploaded=0, keyed by its _id so the
     * caller can later hand those keys to markUploaded. A row whose BLOB fails to deserialize or
     * whose JSON fails to parse is logged and left out, so it stays unuploaded and is read again
     * on every call.
     */
    public Map<Integer, JSONObject> getUnuploadedResults() {
        Map<Integer, JSONObject> results = new HashMap<>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = XraySqliteInstrument.query(db, "local_scan_cache", new String[]{"_id", "result"}, "uploaded=0", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Starting from the before-first position, moveToNext visits each row once,
                // beginning with the first.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    byte[] buffer = cursor.getBlob(cursor.getColumnIndex("result"));
                    AcsScanResult acsScanResult = null;
                    ByteArrayInputStream baos = null;
                    ObjectInputStream ois = null;
                    try {
                        baos = new ByteArrayInputStream(buffer);
                        ois = new ObjectInputStream(baos);
                        acsScanResult = (AcsScanResult) ois.readObject();
                    } catch (IOException e) {
                        FileTools.logError(e);
                    } catch (ClassNotFoundException e) {
                        FileTools.logError(e);
                    } finally {
                        FileTools.closeQuietly(baos);
                        FileTools.closeQuietly(ois);
                    }

                    if (acsScanResult != null) {//取出已经序列化的扫描结果中原始的json结果
                        try {
                            JSONObject obj = new JSONObject(acsScanResult.getJsonResult());
                            results.put(id, new JSONObject(obj.toString()));//当前结果表示需要上传到服务端的结果
                        } catch (JSONException e) {
                            FileTools.logError(e);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return results;
    }

    /**
     * Deserializes every cached row, whatever its upload state. With onlyVirus true, results at
     * level 0 or 1 are dropped: rows with levels 0, 1 and 3 give a list holding only the level-3
     * result. Any exception, such as a failed deserialization, ends the loop, and the results
     * collected up to that point are returned.
     */
    public List<AcsScanResult> queryAllResults(boolean onlyVirus) {
        List<AcsScanResult> results = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ByteArrayInputStream baos = null;
        ObjectInputStream ois = null;
        try {
            cursor = XraySqliteInstrument.query(db, "local_scan_cache", new String[]{"result"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logNotice("AvpReplayRequest", "querAllAcsScanResult cursor count : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    byte[] buffer = cursor.getBlob(cursor.getColumnIndex("result"));
                    baos = new ByteArrayInputStream(buffer);
                    ois = new ObjectInputStream(baos);

                    AcsScanResult acsScanResult = (AcsScanResult) ois.readObject();
                    LogUtil.logNotice("AvpReplayRequest", "queryAllAcsScanResult onlyVirus : " + onlyVirus);

                    if (onlyVirus) {//只返回含有安全等级信息的实例，即: 确定为病毒的实例
                        if (acsScanResult.getLevel() != 1
                                && acsScanResult.getLevel() != 0) {
                            results.add(acsScanResult);
                            LogUtil.logNotice("AvpReplayRequest", "queryAllAcsScanResult add : " + acsScanResult.toString());
                        } else {
                            LogUtil.logNotice("AvpReplayRequest", "queryAllAcsScanResult skip : " + acsScanResult.toString());
                        }
                    } else {
                        results.add(acsScanResult);
                    }
                }
            }
        } catch (Exception e) {
            FileTools.logError(e);
        } finally {
            if (cursor != null) cursor.close();
            FileTools.closeQuietly(baos);
            FileTools.closeQuietly(ois);
        }

        LogUtil.logNotice("AvpReplayRequest", "queryAllAcsScanResult final size : " + results.size());
        return results;
    }

    /**
     * 根据文件路径查找检测结果
     */
    public AcsScanResult queryResultByPath(String path) {
        // A row matches only if the path MD5, the file's current last-modified time and its
        // current size all equal the stored values, so a file changed since it was saved gives
        // null. For a missing file, File reports 0 for both time and size, so only a row stored
        // with those values could match.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ByteArrayInputStream baos = null;
        ObjectInputStream ois = null;
        AcsScanResult acsScanResult = null;
        try {
            String md5 = Md5Util.md5String(path);
            String[] selectionArgs = new String[3];
            selectionArgs[0] = md5;
            // Time and size are compared as decimal strings, the same form saveResults writes into
            // the TEXT columns.
            String lastModified = "" + new File(path).lastModified();
            selectionArgs[1] = lastModified;
            String fileSize = "" + new File(path).length();
            selectionArgs[2] = fileSize;
            cursor = XraySqliteInstrument.query(db, "local_scan_cache", new String[]{"result"}, "path_md5=? and file_timestamp=? and file_size=? ", selectionArgs, null, null, null);
            // Only the first matching row is read; saveResults updates rather than inserts when
            // the key already exists, so it does not add a second row for the same key.
            if (cursor != null && cursor.moveToFirst()) {
                byte[] buffer = cursor.getBlob(cursor.getColumnIndex("result"));
                baos = new ByteArrayInputStream(buffer);
                ois = new ObjectInputStream(baos);
                acsScanResult = (AcsScanResult) ois.readObject();
            }
        } catch (Exception e) {
            FileTools.logError(e);
        } finally {
            if (cursor != null) cursor.close();
            FileTools.closeQuietly(baos);
            FileTools.closeQuietly(ois);
        }
        return acsScanResult ;
    }


    /**
     * Writes all results in one transaction; a null or empty list does nothing. A result that
     * fails to serialize, or whose file no longer exists, is skipped without stopping the others.
     * If anything throws, setTransactionSuccessful is never reached and endTransaction rolls back
     * every write made by this call.
     */
    public void saveResults(List<AcsScanResult> results) {
        SQLiteDatabase db = getDatabase();
        if (results != null && results.size() > 0) {
            Cursor cursor = null;
            try {
                db.beginTransaction();
                for (AcsScanResult result : results) {
                    ByteArrayOutputStream baos = null;
                    ObjectOutputStream os = null;
                    byte[] buffer = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        os = new ObjectOutputStream(baos);
                        os.writeObject(result);
                        os.flush();
                        buffer = baos.toByteArray();
                    } catch (IOException e) {
                        FileTools.logError(e);
                    } finally {
                        FileTools.closeQuietly(baos);
                        FileTools.closeQuietly(os);
                    }
                    // A failed or empty serialization leaves nothing to cache, so that result is
                    // skipped.
                    if (buffer == null || buffer.length <= 0)
                        continue;

                    // The key is taken from the file's state at save time, so a later lookup hits
                    // only while the file keeps this timestamp and size.
                    ContentValues values = new ContentValues();
                    values.put("path_md5", Md5Util.md5String(result.getPath()));
                    values.put("file_timestamp", "" + new File(result.getPath()).lastModified());
                    values.put("file_size", "" + new File(result.getPath()).length());
                    values.put("result", buffer);
                    File file = new File(result.getPath());
                    // A missing file would give the key timestamp 0 and size 0, so it is not
                    // stored.
                    if (!file.exists()) continue;
                    String md5 = Md5Util.md5String(result.getPath());
                    String lastModified = "" + file.lastModified();
                    String fileSize = "" + file.length();
                    cursor = XraySqliteInstrument.query(db, "local_scan_cache", new String[]{"result"}, "path_md5=? and file_timestamp=? and file_size=? ", new String[]{md5, lastModified, fileSize}, null, null, null);
                    // An update overwrites result and leaves uploaded as it was, because values
                    // has no uploaded column; an insert gets uploaded=0 from the column default.
                    if (cursor != null && cursor.moveToFirst()) {
                        // update if exists
                        XraySqliteInstrument.update(db, "local_scan_cache", values, "path_md5=? and file_timestamp=? and file_size=? ", new String[]{md5, lastModified, fileSize});
                    } else {
                        // insert if not exists
                        XraySqliteInstrument.insert(db, "local_scan_cache", null, values);
                    }
                    // Closed on each pass because cursor is reassigned on the next one; the close
                    // in finally covers an exception thrown before this line.
                    if (cursor != null) cursor.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Keeps at most one engine info row by deleting before inserting in one transaction. The
     * transaction is always ended, and rolled back if either statement throws.
     */
    public void saveEngineInfo(AcsEngineModel model) {
        // model must not be null; its getters are read before the transaction begins.
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("lib_vname", model.getLibVName());
        values.put("engine_vname", model.getEngineVName());
        db.beginTransaction();
        try {
            XraySqliteInstrument.execSQL(db, "delete from acs_engine_info");
            XraySqliteInstrument.insert(db, "acs_engine_info", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets uploaded=1 for each given _id, one update per id and outside any transaction, so a
     * failure partway leaves the earlier ids marked. ids must not be null, and an id that matches
     * no row changes nothing.
     */
    public void markUploaded(Set<Integer> ids) {
        SQLiteDatabase db = getDatabase();
        for (Integer id : ids) {
            ContentValues values = new ContentValues();
            values.put("uploaded", 1);
            // The id is concatenated into the clause; a null element gives _id=null, which no row
            // satisfies in SQL.
            XraySqliteInstrument.update(db, "local_scan_cache", values, "_id=" + id, null);
        }
    }

    /**
     * Creates the two-table schema and treats any version change, up or down, as a full reset.
     */
    @Instrumented
    private static class DbHelper extends SQLiteOpenHelper {
        private static String DATABASE_NAME = "baidu_acs_cache.db";
        /**
         * Changing this number makes the next open drop and recreate both tables, discarding all
         * cached results and engine info.
         */
        private static int DATABASE_VERSION = 6;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            XraySqliteInstrument.execSQL(db, "create table acs_engine_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,engine_vname TEXT,lib_vname TEXT)");
            // uploaded defaults to 0, which is how getUnuploadedResults finds rows that
            // saveResults inserted; file_timestamp and file_size are TEXT so they compare equal to
            // the string arguments used in queries.
            XraySqliteInstrument.execSQL(db, "create table local_scan_cache(_id INTEGER PRIMARY KEY AUTOINCREMENT,path_md5 TEXT,file_timestamp TEXT,file_size TEXT,uploaded INTEGER DEFAULT 0,result BLOB)");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.logNotice("AvpReplayRequest", "AcsEngineSQLiteDBHelper onDowngrade oldVersion : " + oldVersion + " , newVersion : " + newVersion);
            if (oldVersion != newVersion) {
                XraySqliteInstrument.execSQL(db, "drop table if exists acs_engine_info");
                XraySqliteInstrument.execSQL(db, "drop table if exists local_scan_cache");
                this.onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Nothing is migrated: both tables are dropped and rebuilt empty, so every cached
            // result is lost and will be rescanned.
            if (oldVersion != newVersion) {
                XraySqliteInstrument.execSQL(db, "drop table if exists acs_engine_info");
                XraySqliteInstrument.execSQL(db, "drop table if exists local_scan_cache");
                this.onCreate(db);
            }
        }
    }
}
