package com.baidu.ned;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for process scan progress. Codes are 1 basicTypes, 2 start, 3 size update and 4
 * end; the proxy and Stub must agree on both code and argument order.
 */
public interface ProcessScanCallback extends IInterface
{
  public void basicTypes(int aInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

  public void onProcessScanEnd(long scanSize) throws RemoteException;

  public void onProcessScanSizeUpdate(long size) throws RemoteException;

  public void onProcessScanStart() throws RemoteException;

  public static abstract class Stub extends Binder
    implements ProcessScanCallback
  {
    public Stub()
    {
      attachInterface(this, "com.baidu.ned.ProcessScanCallback");
    }

    /**
     * Returns null for a null binder. In the same process the Stub itself is returned; otherwise a
     * proxy wraps the binder.
     */
    public static ProcessScanCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.baidu.ned.ProcessScanCallback");
      if ((iin != null) && ((iin instanceof ProcessScanCallback)))
        return (ProcessScanCallback)iin;
      return new ProcessScanCallbackProxy(binder);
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
        reply.writeString("com.baidu.ned.ProcessScanCallback");
        return true;
      case 1:
        data.enforceInterface("com.baidu.ned.ProcessScanCallback");
        int i = data.readInt();
        long l = data.readLong();
        boolean bool = data.readInt() != 0;
        float f = data.readFloat();
        double d = data.readDouble();
        String str = data.readString();
        basicTypes(i, l, bool, f, d, str);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.baidu.ned.ProcessScanCallback");
        onProcessScanStart();
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.baidu.ned.ProcessScanCallback");
        onProcessScanSizeUpdate(data.readLong());
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.baidu.ned.ProcessScanCallback");
        onProcessScanEnd(data.readLong());
        reply.writeNoException();
        return true;
      }
    }

    private static class ProcessScanCallbackProxy
      implements ProcessScanCallback
    {
      private IBinder remote;

      ProcessScanCallbackProxy(IBinder binder)
      {
        this.remote = binder;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void basicTypes(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ProcessScanCallback");
          data.writeInt(intValue);
          data.writeLong(longValue);
          data.writeInt(boolValue ? 1 : 0);
          data.writeFloat(floatValue);
          data.writeDouble(doubleValue);
          data.writeString(stringValue);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProcessScanStart()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ProcessScanCallback");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProcessScanSizeUpdate(long size)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ProcessScanCallback");
          data.writeLong(size);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProcessScanEnd(long scanSize)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.ProcessScanCallback");
          data.writeLong(scanSize);
          this.remote.transact(4, data, reply, 0);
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
