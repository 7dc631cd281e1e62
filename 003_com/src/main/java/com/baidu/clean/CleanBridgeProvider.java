package com.baidu.clean;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.common.log.BDLog;

/**
 * ContentProvider used as a bridge: it holds the process's CleanManager and hands its binder to
 * clients through query(), wrapped in a CleanBinderCursor. Clients reach it under the authority
 * "&lt;package&gt;.CleanBridgeProvider" (see CleanBinderFetcher).
 */
public class CleanBridgeProvider extends ContentProvider {
    private static final String TAG = "ShiledWrapper";

    private CleanManager manager;

    @Override
    public boolean onCreate() {
        manager = new CleanManager(getContext());
        BDLog.i(TAG, "CleanBridgeProvider onCreate");
        return true;
    }

    /**
     * Returns a cursor whose extras carry the clean binder. The selection is the caller's tag
     * ("main_selection", "entrance_selection"), logged only.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        BDLog.i(TAG, "CleanBridgeProvider query from " + selection);
        return CleanBinderFetcher.CleanBinderCursor.queryBinder(manager.binder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
