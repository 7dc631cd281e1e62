/*
 * Carries requests from a client to a scan process across a Binder boundary: scans of several
 * scopes, a scan of a list of paths, and cancel. Each request sends along the binder of an
 * AvpCallback, so the service holds a channel for calling back into the client. Stub decodes
 * transaction codes 1 to 7 into the seven methods, and the nested proxy encodes each method under
 * the same code. The argument order each proxy method writes is exactly what its case reads, so
 * the two sides must change together.
 */
package com.baidu.libavp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IAvpProcess extends IInterface {

    /**
     * Sent as code 2. Both booleans travel as ints, 1 or 0.
     */
    public void startFastScan(boolean allowLog,AvpCallback scanCallback, boolean toCheckSd) throws RemoteException;

    /**
     * Sent as code 3, with the same layout as the fast scan.
     */
    public void startFullScan(boolean allowLog,AvpCallback scanCallback, boolean toCheckSd) throws RemoteException;

    /**
     * Sent as code 5: the app string, the callback binder, then the flag.
     */
    public void startScanApp(String app,AvpCallback scanCallback, boolean toCheckSd) throws RemoteException;

    /**
     * Sent as code 6: the directory string, the callback binder, then the flag.
     */
    public void startScanDir(String dir,AvpCallback scanCallback, boolean toCheckSd) throws RemoteException;

    /**
     * Sent as code 4: the file path, the callback binder, then the flag.
     */
    public void startScanApkFile(String filePath,AvpCallback scanCallback, boolean toCheckSd) throws RemoteException;

    /**
     * Sent as code 1. The third value is onlyMd5Info, not the SD check flag, and a null srcPaths
     * arrives as null.
     */
    public void scanFiles(List<String> srcPaths,AvpCallback scanCallback,boolean onlyMd5Info) throws RemoteException;

    /**
     * Sent as code 7, carrying only the callback binder.
     */
    public void cancel(AvpCallback scanCallback) throws RemoteException;

    abstract class Stub extends Binder implements IAvpProcess {

        public Stub() {
            // Registers under this interface's descriptor so asInterface returns this object
            // directly inside its own process.
            this.attachInterface(this, "com.baidu.libavp.IAvpProcess");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder and the local Stub within one process. Otherwise it
         * returns a new proxy.
         */
        public static IAvpProcess asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.baidu.libavp.IAvpProcess");
            if (iin != null && iin instanceof IAvpProcess) {
                return (IAvpProcess) iin;
            }
            return new IAvpProcessProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch goes by code value alone, so the cases being out of numeric order has no
            // effect.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.baidu.libavp.IAvpProcess");
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    // Any nonzero int reads as true, matching the proxy's 1 or 0.
                    boolean allowLog=data.readInt()!=0;
                    // asInterface turns the client's binder into an AvpCallback proxy, or into the
                    // client's own Stub when both sides share a process. A null binder gives a
                    // null callback.
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    boolean toCheckSdInfo=data.readInt()!=0;
                    // This runs on the binder thread that received the transaction, and the
                    // calling thread stays blocked until it returns.
                    this.startFastScan(allowLog,avpCallback, toCheckSdInfo);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    boolean allowLog=data.readInt()!=0;
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    boolean toCheckSdInfo=data.readInt()!=0;
                    this.startFullScan(allowLog,avpCallback, toCheckSdInfo);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    String dir = data.readString();
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    boolean toCheckSdInfo=data.readInt()!=0;
                    this.startScanDir(dir, avpCallback, toCheckSdInfo);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    String app = data.readString();
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    boolean toCheckSdInfo=data.readInt()!=0;
                    this.startScanApp(app, avpCallback, toCheckSdInfo);
                    reply.writeNoException();
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    String apk = data.readString();
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    boolean toCheckSdInfo=data.readInt()!=0;
                    this.startScanApkFile(apk, avpCallback, toCheckSdInfo);
                    reply.writeNoException();
                    return true;
                }

                case 1: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    // createStringArrayList returns null when the proxy wrote a null list.
                    List<String> srcPaths = data.createStringArrayList();
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    boolean onlyMD5Info=data.readInt()!=0;
                    this.scanFiles(srcPaths, avpCallback,onlyMD5Info);
                    reply.writeNoException();
                    return true;
                }

                case 7: {
                    data.enforceInterface("com.baidu.libavp.IAvpProcess");
                    // Only the callback binder is read; no other value follows it.
                    AvpCallback avpCallback = AvpCallback.Stub.asInterface(data.readStrongBinder());
                    this.cancel(avpCallback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 7 and the descriptor query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class IAvpProcessProxy implements IAvpProcess {


            /**
             * Binder handle of the scan process; every request is sent through it.
             */
            private IBinder remote;

            IAvpProcessProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder so the handle can be passed on unchanged.
                return remote;
            }

            @Override
            public void startFastScan(boolean allowLog,AvpCallback scanCallback, boolean toCheckSdInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    data.writeInt(allowLog?1:0);
                    // A null callback is written as a null binder. For a Stub, asBinder returns
                    // the Stub itself, so the service ends up holding a handle back into this
                    // process.
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    data.writeInt(toCheckSdInfo?1:0);
                    // Code 2 matches case 2. Flags 0 makes the call block until the remote
                    // startFastScan returns.
                    remote.transact(2, data, reply, 0);
                    // Rethrows an exception the service recorded; otherwise returns normally.
                    reply.readException();
                } finally {
                    // Recycled in finally, so both pooled Parcels go back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startFullScan(boolean allowLog,AvpCallback scanCallback, boolean toCheckSdInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    data.writeInt(allowLog?1:0);
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    data.writeInt(toCheckSdInfo?1:0);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startScanDir(String dir, AvpCallback scanCallback, boolean toCheckSdInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    data.writeString(dir);
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    data.writeInt(toCheckSdInfo?1:0);
                    // Code 6 matches the directory case; the string goes before the binder, in the
                    // same order case 6 reads.
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void startScanApp(String app, AvpCallback scanCallback, boolean toCheckSdInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    data.writeString(app);
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    data.writeInt(toCheckSdInfo?1:0);
                    // Code 5 matches the app case in onTransact.
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startScanApkFile(String apk, AvpCallback scanCallback, boolean toCheckSdInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    data.writeString(apk);
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    data.writeInt(toCheckSdInfo?1:0);
                    // Code 4 matches the APK case in onTransact.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void scanFiles(List<String> srcPaths, AvpCallback scanCallback,boolean onlyMD5Info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    // A null list is written as a null marker, which the stub reads back as null.
                    data.writeStringList(srcPaths);
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    data.writeInt(onlyMD5Info?1:0);
                    // Code 1 matches the scanFiles case, whose third int is read as onlyMD5Info.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(AvpCallback scanCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.libavp.IAvpProcess");
                    data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    // Code 7 matches case 7, which reads only this binder before calling cancel.
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

}
