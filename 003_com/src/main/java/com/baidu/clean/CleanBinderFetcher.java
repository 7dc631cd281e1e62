package com.baidu.clean;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.common.log.BDLog;

/**
 * 清理binder帮助类
 *
 */
public final class CleanBinderFetcher {
    /**
     * Column names for the cursor built by queryBinder. queryBinder adds no rows, so this column
     * only makes the MatrixCursor valid.
     */
    public static final String[] QUERY_COLUMNS = new String[]{"b"};
    /**
     * Sent as the projection of the query; the binder comes back through the extras, not through
     * this column.
     */
    private final static String[] mainPath = new String[]{"main"};

    private CleanBinderFetcher() {
    }

    /**
     * Fetch the clean binder value from the CleanBridgeProvider, or null if it is not available.
     */
    static IBinder fetchBinder(Context context, String from) {
        String info = context.getPackageName() + ".CleanBridgeProvider";
        Uri uri = Uri.parse("content://" + info + "/main");
        Cursor cursor = null;
        try {
            // The caller tag from is sent as the selection string; no selection args or sort order
            // are used.
            cursor = context.getContentResolver().query(uri, mainPath, from, null, null);
            if (cursor == null) {
                Log.w("CleanBinderFetcher", "Clean fetch binder: cursor is null");
                return null;
            }

            // walk through all rows before reading the binder from the extras
            while (cursor.moveToNext()) ;
            // The binder is read from the cursor's extras Bundle, not from a row, so it is found
            // even when the cursor holds no rows.
            IBinder binder = CleanBinderCursor.getBinder(cursor);
            Log.i("CleanBinderFetcher", "Clean fetch binder: binder=" + binder);
            return binder;
        } catch (Exception e) {
            BDLog.e("CleanBinderFetcher", e.toString());
        } finally {
            // Close runs on every path that got a cursor, including the successful return above; a
            // failure while closing is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    BDLog.e("CleanBinderFetcher", e.toString());
                }
            }
        }
        return null;
    }

    /**
     * A cursor with no data rows whose only payload is the extras Bundle; getExtras is overridden
     * so that callers receive this Bundle.
     */
    public static class CleanBinderCursor extends MatrixCursor {

        Bundle extras;

        public CleanBinderCursor(String[] columnNames, IBinder binder) {
            super(columnNames);
            extras = new Bundle();
            // With a null binder the key is left out, so getBinder later returns null instead of
            // failing.
            if (binder != null) {
                BinderParcelable parcelable = new BinderParcelable(binder);
                extras.putParcelable("clean_binder", parcelable);
            }
        }

        public static IBinder getBinder(Cursor cursor) {
            Bundle bundle = cursor.getExtras();
            // The Bundle may have been unmarshalled in another process, so it is given this
            // class's loader before BinderParcelable can be rebuilt from it.
            bundle.setClassLoader(CleanBinderCursor.class.getClassLoader());
            BinderParcelable parcelable = bundle.getParcelable("clean_binder");
            if (parcelable == null) {
                return null;
            }
            return parcelable.binder;
        }

        public static Cursor queryBinder(IBinder binder) {
            return new CleanBinderCursor(CleanBinderFetcher.QUERY_COLUMNS, binder);
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        /**
         * Holder that lets an IBinder travel inside a Bundle. writeToParcel and the Parcel
         * constructor must stay symmetric, with one strong binder written and one read.
         */
        public static class BinderParcelable implements Parcelable {
            IBinder binder;

            BinderParcelable(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStrongBinder(binder);
            }

            BinderParcelable() {
            }

            BinderParcelable(Parcel source) {
                binder = source.readStrongBinder();
            }

            /**
             * Android looks up this public static field by the name CREATOR to rebuild instances
             * from a Parcel.
             */
            public static final Creator<BinderParcelable> CREATOR = new BinderParcelableCreator();
        }
    }
}
