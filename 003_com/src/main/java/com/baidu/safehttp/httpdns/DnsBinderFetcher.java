/*
 * Fetches an IBinder for the DNS protection service from a content provider in this app's package.
 * The provider side wraps the binder in a DnsBinderCursor, whose extras Bundle carries it as a
 * BinderParcelable. fetchDnsBinder queries the provider and unwraps the binder from the returned
 * cursor's extras, returning null instead of throwing on any failure.
 */
package com.baidu.safehttp.httpdns;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.safehttp.log.Logger;

public class DnsBinderFetcher {
    private final static String TAG = "DnsBinderFetcher";
    static IBinder fetchDnsBinder(Context context) {
        Cursor ic = null;
        // The authority is this package name followed by a fixed service suffix, and the path is
        // procName, so each app queries its own provider.
        String authority = context.getPackageName() + ".DnsprotectionBridgeService";
        Uri uri = Uri.parse("content://" + authority + "/" + procName);

        IBinder b = null;
        String pid = "";
        String sb = "dns_main_binder";
        try {
            ic = context.getContentResolver().query(uri,
                    PROJECTION_MAIN, pid + sb, null, null);
            if (ic == null) {
                Logger.warning(TAG, "dns fetch binder: cursor is null");
                return null;
            }

            while (ic.moveToNext()) { }
            // If the extras lack the binder entry, the cast yields null and the field access
            // throws, which the catch below turns into a null result.
            b = DnsBinderCursor.getBinder(ic);

            Logger.info(TAG, "dns fetch binder: binder=" + b);
            return b;
        } catch (Exception  e) {
            return null;
        }finally {
            // Closing here releases the cursor on both the success and the exception path.
            if (ic != null) {
                try {
                    ic.close();
                } catch (Exception e2) {
                    // ignore.
                }
            }
        }
    }

    private static final String[] PROJECTION_MAIN = new String[]{"main"};
    private static final String procName = "main";
    public static final String[] QUERY_COLUMNS = new String[]{"b"};
    public static class DnsBinderCursor extends MatrixCursor {
        Bundle mBinderExtra = new Bundle();
        static final String BINDER_KEY = "dns_binder";

        public DnsBinderCursor(String[] strings, IBinder binder) {
            super(strings);
            if (binder != null) {
                BinderParcelable p = new BinderParcelable(binder);
                mBinderExtra.putParcelable(BINDER_KEY, p);
            }
        }



        public static IBinder getBinder(Cursor cursor) {
            Bundle extra = cursor.getExtras();
            // Setting the class loader lets the Bundle unparcel BinderParcelable when the cursor
            // came from another process.
            extra.setClassLoader(DnsBinderCursor.class.getClassLoader());
            return ((BinderParcelable)extra.getParcelable(BINDER_KEY)).mBinder;
        }

        /**
         * Provider-side factory that returns an empty cursor with the single column "b", whose
         * extras carry the binder.
         */
        public static Cursor queryBinder(IBinder ibinder) {
            return new DnsBinderCursor(QUERY_COLUMNS, ibinder);
        }

        @Override
        public Bundle getExtras() {
            return mBinderExtra;
        }

        public static class BinderParcelable implements Parcelable {
            IBinder mBinder;

            public static final Parcelable.Creator<BinderParcelable> CREATOR
                    = new Parcelable.Creator<BinderParcelable>() {
                public BinderParcelable createFromParcel(Parcel in) {
                    return new BinderParcelable(in);
                }

                public BinderParcelable[] newArray(int size) {
                    return new BinderParcelable[size];
                }
            };

            BinderParcelable(IBinder binder) {
                mBinder = binder;
            }

            public void writeToParcel(Parcel dest, int flags) {
                // Writing a strong binder reference lets the binder cross process boundaries; the
                // Parcel constructor reads it back.
                dest.writeStrongBinder(mBinder);
            }

            BinderParcelable() {
            }

            public int describeContents() {
                return 0;
            }
            BinderParcelable(Parcel in) {
                mBinder = in.readStrongBinder();
            }
        }
    }
}
