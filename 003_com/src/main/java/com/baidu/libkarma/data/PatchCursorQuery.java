/*
 * Wraps ContentResolver queries against the two patch provider URIs, patchinfo and confirm_patch.
 * Each package-level method rejects a null context by logging and returning null, then hands its
 * fixed URI to query2. Callers must treat a null cursor as no rows and close any non-null cursor.
 */
package com.baidu.libkarma.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.common.log.BDLog;

/**
 * Package-private helper that queries the patch content provider.
 */
final class PatchCursorQuery {

    /**
     * Parsed once at class load and shared by every query.
     */
    private static final Uri patchInfoUri = Uri.parse("content://com.baidu.oases/patchinfo");
    private static final Uri confirmPatchUri = Uri
            .parse("content://com.baidu.oases/confirm_patch");

    static Cursor queryConfirmPatch(Context context, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
        // Returning null here means context.getContentResolver() is never called on null; the
        // callers' loops stop on a null cursor.
        if (context == null) {
            BDLog.w("Karma", "context is null!!!");
            return null;
        }
        return query2(context, confirmPatchUri, projection, selection, selectionArgs, sortOrder);
    }

    static Cursor queryPatchInfo(Context context, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        if (context == null) {
            BDLog.w("Karma", "context is null!!!");
            return null;
        }
        return query2(context, patchInfoUri, projection, selection, selectionArgs, sortOrder);
    }

    private static Cursor query2(Context context, Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(uri, projection, selection, selectionArgs,
                sortOrder);
    }
}
