/*
 * Binder interface with three calls in the usual AIDL layout: Stub turns incoming transactions
 * into calls on a local implementation, and its Proxy turns calls into transactions on a remote
 * binder. asInterface chooses between them, returning the local object when the binder lives in
 * the same process. Both sides must agree on the descriptor, the transaction codes and the exact
 * order and encoding of every argument, because the parcel carries no field names.
 */
package com.baidu.tvsafe.dnsprotection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDnsprotectionInterface extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException;

    int getState() throws RemoteException;

    void notifyUsage(int type, int selection) throws RemoteException;

    abstract class Stub extends Binder implements IDnsprotectionInterface {

        private static final String DESCRIPTOR = "com.baidu.tvsafe.dnsprotection.IDnsprotectionInterface";
        /**
         * FIRST_CALL_TRANSACTION is 1, so basicTypes, getState and notifyUsage use codes 1, 2 and
         * 3; renumbering only one side mismatches the calls.
         */
        private static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_notifyUsage = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface matches is returned directly,
         * with no parcelling; any other binder gets a new Proxy on each call.
         */
        public static IDnsprotectionInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof IDnsprotectionInterface)) {
                return ((IDnsprotectionInterface) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3) throws RemoteException {
            switch (arg0) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    arg2.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_basicTypes:
                    // enforceInterface rejects a parcel whose token is not DESCRIPTOR by throwing
                    // SecurityException.
                    arg1.enforceInterface(DESCRIPTOR);
                    // Reads in the same order that Proxy.basicTypes writes: int, long, boolean as
                    // int, float, double, string; any nonzero int reads as true.
                    int _arg0 = arg1.readInt();
                    long _arg1 = arg1.readLong();
                    boolean _arg2 = (0 != arg1.readInt());
                    float _arg3 = arg1.readFloat();
                    double _arg4 = arg1.readDouble();
                    String _arg5 = arg1.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // writeNoException must come before any result so that the proxy's
                    // readException finds the status header first.
                    arg2.writeNoException();
                    return true;
                case TRANSACTION_getState:
                    arg1.enforceInterface(DESCRIPTOR);
                    int arg0_ = getState();
                    arg2.writeNoException();
                    arg2.writeInt(arg0_);
                    return true;
                case TRANSACTION_notifyUsage:
                    arg1.enforceInterface(DESCRIPTOR);
                    int _arg0_ = arg1.readInt();
                    int _arg1_ = arg1.readInt();
                    this.notifyUsage(_arg0_, _arg1_);
                    arg2.writeNoException();
                    return true;
                // Unknown codes go to Binder.onTransact, which handles the other built-in
                // transactions and otherwise returns false.
                default:
                    return super.onTransact(arg0, arg1, arg2, arg3);
            }
        }

        private static class Proxy implements IDnsprotectionInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
                    throws RemoteException {
                android.os.Parcel _data;
                android.os.Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    // The boolean is sent as 1 or 0 to match the nonzero test in onTransact.
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flag 0 makes a blocking call that waits for the reply; readException then
                    // rethrows any exception that the remote side wrote.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    // Both parcels come from a pool and are recycled in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getState() throws RemoteException {
                android.os.Parcel _data;
                android.os.Parcel _reply;
                int _result;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    // The int is read only after the status header, mirroring the stub's
                    // writeNoException followed by writeInt.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void notifyUsage(int type, int selection) throws RemoteException {
                android.os.Parcel _data;
                android.os.Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(selection);
                    mRemote.transact(Stub.TRANSACTION_notifyUsage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
