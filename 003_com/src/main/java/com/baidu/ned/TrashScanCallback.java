/*
 * Binder interface that reports trash-scan progress across processes. Stub.asInterface hands a
 * caller either the local implementation or a proxy, and the proxy writes the interface token and
 * arguments into a Parcel and sends a numbered transaction. On the receiving side, Stub.onTransact
 * checks the token, reads the arguments back in the same order and calls the implementation. Codes
 * are 1 basicTypes, 2 start, 3 update, 4 end, 5 path, 6 size and 7 error. Every proxy call is
 * synchronous and rethrows an exception recorded in the reply.
 */
package com.baidu.ned;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TrashScanCallback extends IInterface
{
  public void basicTypes(int aInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

  /**
   * Receives the total trash size found, sent as one long under code 4.
   */
  public void onTrashScanEnd(long trashFileSize) throws RemoteException;

  public void onTrashScanError() throws RemoteException;

  public void onTrashScanPath(String path) throws RemoteException;

  /**
   * Receives five separate sizes; they travel as five longs in this argument order, so both sides
   * must keep the order.
   */
  public void onTrashScanSize(long apkTrash, long cacheTrash, long residualTrash, long largeFileSize, long adTrash) throws RemoteException;

  public void onTrashScanStart() throws RemoteException;

  /**
   * percent travels as an int under code 3.
   */
  public void onTrashScanUpdate(int percent) throws RemoteException;

  public static abstract class Stub extends Binder
    implements TrashScanCallback
  {
    public Stub()
    {
      attachInterface(this, "com.baidu.ned.TrashScanCallback");
    }

    /**
     * Returns null for a null binder, the object itself when the binder lives in this process and
     * implements the interface, and otherwise a new proxy around the binder.
     */
    public static TrashScanCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.baidu.ned.TrashScanCallback");
      if ((iin != null) && ((iin instanceof TrashScanCallback)))
        return (TrashScanCallback)iin;
      return new TrashScanCallbackProxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Dispatches by code; the default case passes unknown codes to Binder's own handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Replies with the interface name rather than invoking a method.
      case 1598968902:
        reply.writeString("com.baidu.ned.TrashScanCallback");
        return true;
      case 1:
        data.enforceInterface("com.baidu.ned.TrashScanCallback");
        int i = data.readInt();
        long l = data.readLong();
        // The boolean arrives as an int, nonzero meaning true, matching the proxy's 1 or 0.
        int j = data.readInt();
        boolean bool = false;
        if (j != 0)
          bool = true;
        float f = data.readFloat();
        double d = data.readDouble();
        String str = data.readString();
        basicTypes(i, l, bool, f, d, str);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.baidu.ned.TrashScanCallback");
        onTrashScanStart();
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.baidu.ned.TrashScanCallback");
        onTrashScanUpdate(data.readInt());
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.baidu.ned.TrashScanCallback");
        long trashFileSize = data.readLong();
        onTrashScanEnd(trashFileSize);
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.baidu.ned.TrashScanCallback");
        String path = data.readString();
        onTrashScanPath(path);
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.baidu.ned.TrashScanCallback");
        // The five longs are read by position; since all share one type, swapping two on either
        // side would go unnoticed and mislabel sizes, for example the apk and cache totals.
        long apkTrash = data.readLong();
        long cacheTrash = data.readLong();
        long residualTrash = data.readLong();
        long largeFileSize = data.readLong();
        long adTrash = data.readLong();
        onTrashScanSize(apkTrash, cacheTrash, residualTrash, largeFileSize, adTrash);
        reply.writeNoException();
        return true;
      // Code 7 has an empty case that drops out of the switch, so the error handling after it runs
      // only for code 7; all other codes return inside the switch.
      case 7:
      }
      data.enforceInterface("com.baidu.ned.TrashScanCallback");
      onTrashScanError();
      reply.writeNoException();
      return true;
    }

    /**
     * Proxy used when the callback lives in another process; asBinder hands back the wrapped
     * remote binder.
     */
    private static class TrashScanCallbackProxy
      implements TrashScanCallback
    {
      private IBinder remote;

      TrashScanCallbackProxy(IBinder binder)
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
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          data.writeInt(intValue);
          data.writeLong(longValue);
          // The flag is sent as 1 for true and 0 for false.
          int j;
          if (boolValue)
            j = 1;
          else
            j = 0;
          data.writeInt(j);
          data.writeFloat(floatValue);
          data.writeDouble(doubleValue);
          data.writeString(stringValue);
          // Flag 0 makes the transaction two-way, so this waits for the receiver; readException
          // then rethrows any exception the receiver wrote instead of its no-exception marker.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool on every path, including a
          // thrown RemoteException.
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashScanEnd(long trashFileSize)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          data.writeLong(trashFileSize);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashScanError()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          // The error call carries only the token; code 7 must match the fall-through case in
          // onTransact.
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashScanPath(String path)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          data.writeString(path);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashScanSize(long apkTrash, long cacheTrash, long residualTrash, long largeFileSize, long adTrash)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          data.writeLong(apkTrash);
          data.writeLong(cacheTrash);
          data.writeLong(residualTrash);
          data.writeLong(largeFileSize);
          data.writeLong(adTrash);
          // Code 6 must stay paired with the case that reads five longs.
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashScanStart()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashScanUpdate(int percent)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashScanCallback");
          data.writeInt(percent);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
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
