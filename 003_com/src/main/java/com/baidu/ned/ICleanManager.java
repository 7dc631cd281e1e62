package com.baidu.ned;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the clean service that CleanBridgeProvider hands out. Codes are 1
 * basicTypes, 2 scanTrash, 3 cancelTrashScan, 4 cleanTrash, 5 scanProcess, 6 cancelProcessScan, 7
 * cleanProcess and 8 setFrom; a callback travels as its binder, and the proxy and Stub must agree
 * on both code and argument order.
 */
public interface ICleanManager extends IInterface
{
  public void basicTypes(int aInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

  public void scanTrash(TrashScanCallback callback) throws RemoteException;

  public void cancelTrashScan() throws RemoteException;

  public void cleanTrash(TrashCleanCallback callback) throws RemoteException;

  public void scanProcess(ProcessScanCallback callback) throws RemoteException;

  public void cancelProcessScan() throws RemoteException;

  public void cleanProcess(ProcessCleanCallback callback) throws RemoteException;

  public void setFrom(String from) throws RemoteException;

  public static abstract class Stub extends Binder
    implements ICleanManager
  {
    public Stub()
    {
      attachInterface(this, "com.baidu.ned.ICleanManager");
    }

    /**
     * Returns null for a null binder. In the same process the Stub itself is returned and calls
     * skip parceling; otherwise calls go through a proxy.
     */
    public static ICleanManager asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.baidu.ned.ICleanManager");
      if ((iin != null) && ((iin instanceof ICleanManager)))
        return (ICleanManager)iin;
      return new ICleanManagerProxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case 1598968902:
        reply.writeString("com.baidu.ned.ICleanManager");
        return true;
      case 1:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        int aInt = data.readInt();
        long aLong = data.readLong();
        boolean aBoolean = data.readInt() != 0;
        float aFloat = data.readFloat();
        double aDouble = data.readDouble();
        String aString = data.readString();
        basicTypes(aInt, aLong, aBoolean, aFloat, aDouble, aString);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        TrashScanCallback trashScanCallback = TrashScanCallback.Stub.asInterface(data.readStrongBinder());
        scanTrash(trashScanCallback);
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        cancelTrashScan();
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        TrashCleanCallback trashCleanCallback = TrashCleanCallback.Stub.asInterface(data.readStrongBinder());
        cleanTrash(trashCleanCallback);
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        ProcessScanCallback processScanCallback = ProcessScanCallback.Stub.asInterface(data.readStrongBinder());
        scanProcess(processScanCallback);
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        cancelProcessScan();
        reply.writeNoException();
        return true;
      case 7:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        ProcessCleanCallback processCleanCallback = ProcessCleanCallback.Stub.asInterface(data.readStrongBinder());
        cleanProcess(processCleanCallback);
        reply.writeNoException();
        return true;
      case 8:
        data.enforceInterface("com.baidu.ned.ICleanManager");
        String from = data.readString();
        setFrom(from);
        reply.writeNoException();
        return true;
      }
    }

    private static class ICleanManagerProxy
      implements ICleanManager
    {
      private IBinder remote;

      ICleanManagerProxy(IBinder binder)
      {
        this.remote = binder;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void basicTypes(int aInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          data.writeInt(aInt);
          data.writeLong(aLong);
          data.writeInt(aBoolean ? 1 : 0);
          data.writeFloat(aFloat);
          data.writeDouble(aDouble);
          data.writeString(aString);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void scanTrash(TrashScanCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void cancelTrashScan()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void cleanTrash(TrashCleanCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void scanProcess(ProcessScanCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void cancelProcessScan()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void cleanProcess(ProcessCleanCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setFrom(String from)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ICleanManager");
          data.writeString(from);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
