/*
 * Carries scan progress and results back to a client across a Binder boundary. Stub is the
 * receiving side: a subclass implements the four methods, and onTransact turns each incoming
 * transaction code into a call to one of them. The nested proxy is the sending side: each method
 * packs its arguments into a Parcel and sends the matching code. Stub.asInterface picks between
 * the two, so the code numbers and the order of values each proxy method writes must stay
 * identical to what the matching case reads.
 */
package com.baidu.libavp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface AvpCallback extends IInterface {

    /**
     * scanResult may be null; it travels behind a presence marker and arrives as null.
     */
    void onAvpProgress(int cur, int total, AvpScanResult scanResult) throws RemoteException;

    /**
     * A null list is written as a null marker and arrives as null, not as an empty list.
     */
    void onAvpFinish(List<AvpScanResult> result) throws RemoteException;

    void onAvpCancel() throws RemoteException;

    void onAvpEnd(final long scanTime) throws RemoteException;

    abstract class Stub extends Binder implements AvpCallback {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface with the same
            // string returns it and asInterface can skip the proxy within one process.
            this.attachInterface(this, "com.baidu.libavp.AvpCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder. Returns the local Stub when the binder lives in this
         * process, so calls go straight to it with no parceling. Otherwise it wraps the binder in
         * a new proxy on each call.
         */
        public static AvpCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.baidu.libavp.AvpCallback");
            if (iin != null && iin instanceof AvpCallback) {
                return (AvpCallback) iin;
            }
            return new AvpCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes are 1 progress, 2 finish, 3 cancel and 4 end, and must match the numbers the
            // proxy passes to transact.
            switch (code) {
                // Answers the platform's descriptor query with the same string attachInterface
                // registered.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.baidu.libavp.AvpCallback");
                    return true;
                case 1: {
                    // Reads the token the proxy wrote with writeInterfaceToken and throws on a
                    // mismatch, so it has to be the first read.
                    data.enforceInterface("com.baidu.libavp.AvpCallback");
                    int currentProgress = data.readInt();
                    int total = data.readInt();
                    AvpScanResult avpScanResult = null;
                    // The sender writes 1 before a present result and 0 for null, so 0 here leaves
                    // avpScanResult null.
                    if (data.readInt() != 0) {
                        avpScanResult = AvpScanResult.CREATOR.createFromParcel(data);
                    }
                    onAvpProgress(currentProgress, total, avpScanResult);
                    // Marks success, so the caller's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.baidu.libavp.AvpCallback");
                    List<AvpScanResult> result = data.createTypedArrayList(AvpScanResult.CREATOR);
                    onAvpFinish(result);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.baidu.libavp.AvpCallback");
                    onAvpCancel();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.baidu.libavp.AvpCallback");
                    long time = data.readLong();
                    onAvpEnd(time);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code, including the platform's own, goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class AvpCallbackProxy implements AvpCallback {


            /**
             * Binder handle of the object in the other process; every call is sent through it.
             */
            private IBinder remote;

            AvpCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this proxy on to another call sends the
                // original object rather than a new one.
                return remote;
            }

            @Override
            public void onAvpProgress(int cur, int total, AvpScanResult scanResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both Parcels come from a pool and are recycled in finally, so they go back even
                // when transact or readException throws.
                try {
                    data.writeInterfaceToken("com.baidu.libavp.AvpCallback");
                    data.writeInt(cur);
                    data.writeInt(total);
                    // Writes 1 and then the object, or 0 alone; case 1 reads the same marker.
                    if (scanResult != null) {
                        data.writeInt(1);
                        scanResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous: this thread blocks until the other
                    // side's onAvpProgress returns.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception the other side recorded in the reply; otherwise
                    // returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAvpFinish(List<AvpScanResult> result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.AvpCallback");
                    data.writeTypedList(result);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAvpCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.AvpCallback");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAvpEnd(long scanTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.AvpCallback");
                    // scanTime is sent as a 64-bit long and read back with readLong in case 4.
                    data.writeLong(scanTime);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
