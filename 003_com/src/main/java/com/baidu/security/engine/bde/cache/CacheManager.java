package com.baidu.security.engine.bde.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.result.ScanResult;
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
import java.util.List;

/**
 * 数据缓存管理器
 */
@Instrumented
public class CacheManager {
    private static volatile CacheManager instance;
    private CacheDbHelper dbHelper;

    private CacheManager() {
        dbHelper = new CacheDbHelper(AppCtxHolder.getContext());
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public void clearCache() {
        XraySqliteInstrument.execSQL(getDatabase(), "delete from " + CacheDbHelper.DB_INFO_TABLE_NAME);
    }

    public ScanResult loadResult(String filePath) {
        Cursor cursor = null;
        ByteArrayInputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        ScanResult cloudScanResult = null;
        SQLiteDatabase database = getDatabase();
        try {
            File file = new File(filePath);
            String selection = CacheDbHelper.COLUMN_1 + "=? and " + CacheDbHelper.COLUMN_2 + "=? and " + CacheDbHelper.COLUMN_3 + "=? ";
            String[] selectionArgs = {Md5Util.md5String(filePath), file.lastModified() + "", file.length() + ""};
            cursor = XraySqliteInstrument.query(database, CacheDbHelper.DB_INFO_TABLE_NAME, new String[]{CacheDbHelper.COLUMN_4}, selection,
                    selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] cloudScanResultBytes = cursor.getBlob(cursor.getColumnIndex(CacheDbHelper.COLUMN_4));
                inputStream = new ByteArrayInputStream(cloudScanResultBytes);
                objectInputStream = new ObjectInputStream(inputStream);
                cloudScanResult = (ScanResult) objectInputStream.readObject();
            }
        } catch (ClassNotFoundException e) {
            FileTools.logError( e);
        } catch (OptionalDataException e) {
            FileTools.logError( e);
        } catch (StreamCorruptedException e) {
            FileTools.logError( e);
        } catch (IOException e) {
            FileTools.logError( e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FileTools.closeQuietly(inputStream);
            FileTools.closeQuietly(objectInputStream);
        }
        return cloudScanResult;
    }

    public void saveResults(List<ScanResult> results) {
        SQLiteDatabase database = getDatabase();
        if (results != null) {
            database.beginTransaction();
            Cursor cursor = null;
            try {
                for (ScanResult result : results) {
                    ByteArrayOutputStream outputStream = null;
                    ObjectOutputStream objectOutputStream = null;
                    byte[] cloudScanResultBytes = null;
                    try {
                        outputStream = new ByteArrayOutputStream();
                        objectOutputStream = new ObjectOutputStream(outputStream);
                        objectOutputStream.writeObject(result);
                        objectOutputStream.flush();
                        cloudScanResultBytes = outputStream.toByteArray();
                    } catch (IOException e) {
                        FileTools.logError( e);
                    } finally {
                        FileTools.closeQuietly(outputStream);
                        FileTools.closeQuietly(objectOutputStream);
                    }
                    if (cloudScanResultBytes != null && cloudScanResultBytes.length > 0) {
                        ContentValues values = new ContentValues();
                        values.put(CacheDbHelper.COLUMN_1, Md5Util.md5String(result.getPath()));
                        values.put(CacheDbHelper.COLUMN_2, new File(result.getPath()).lastModified() + "");
                        values.put(CacheDbHelper.COLUMN_3, new File(result.getPath()).length() + "");
                        values.put(CacheDbHelper.COLUMN_4, cloudScanResultBytes);
                        File file = new File(result.getPath());
                        if (file.exists()) {
                            String selection = CacheDbHelper.COLUMN_1 + "=? and " + CacheDbHelper.COLUMN_2 + "=? and " + CacheDbHelper.COLUMN_3 + "=? ";
                            String[] selectionArgs = {Md5Util.md5String(result.getPath()), file.lastModified() + "", file.length() + ""};
                            cursor = XraySqliteInstrument.query(database, CacheDbHelper.DB_INFO_TABLE_NAME, new String[]{CacheDbHelper.COLUMN_4}, selection,
                                    selectionArgs, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                XraySqliteInstrument.update(database, CacheDbHelper.DB_INFO_TABLE_NAME, values, selection, selectionArgs);
                            } else {
                                XraySqliteInstrument.insert(database, CacheDbHelper.DB_INFO_TABLE_NAME, null, values);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                        }
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
            }
        }
    }

    /**
     * 缓存数据库
     */
    @Instrumented
    private static class CacheDbHelper extends SQLiteOpenHelper {

        private static String DB_NAME = "baidu_bde_cache.db";

        private static int DB_VERSION = 5;

        private static final String DB_INFO_TABLE_NAME = "bde_cache_info";

        private static final String COLUMN_1 = "path_md5";

        private static final String COLUMN_2 = "file_timestamp";

        private static final String COLUMN_3 = "file_size";

        private static final String COLUMN_4 = "result";

        public CacheDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String execString = "create table " + DB_INFO_TABLE_NAME
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_1 + " TEXT,"
                    + COLUMN_2 + " TEXT,"
                    + COLUMN_3 + " TEXT,"
                    + COLUMN_4 + " BLOB)";
            XraySqliteInstrument.execSQL(db, execString);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                String execString = "drop table if exists " + DB_INFO_TABLE_NAME;
                XraySqliteInstrument.execSQL(db, execString);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.logNotice("BdeEngineCacheManager", "BdeCacheDBHelper onDowngrade oldVersion : " + oldVersion + " , newVersion : " + newVersion);
            if (oldVersion != newVersion) {
                String execString = "drop table if exists " + DB_INFO_TABLE_NAME;
                XraySqliteInstrument.execSQL(db, execString);
                onCreate(db);
            }
        }
    }


}
