/*
 * Binder interface for trash-clean progress. A caller in another process gets a proxy from
 * Stub.asInterface whose methods pack arguments into a Parcel and send one transaction code each.
 * The receiving Stub's onTransact unpacks them in the same order and calls the matching method on
 * its implementation. Codes are 1 basicTypes, 2 start, 3 update and 4 end. Each call waits for the
 * reply and rethrows an exception the receiver wrote into it.
 */
package com.baidu.ned;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TrashCleanCallback extends IInterface
{
  public void basicTypes(int aInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

  public void onTrashCleanEnd(long value) throws RemoteException;

  public void onTrashCleanStart() throws RemoteException;

  public void onTrashCleanUpdate(long value) throws RemoteException;

  public static abstract class Stub extends Binder
    implements TrashCleanCallback
  {
    public Stub()
    {
      attachInterface(this, "com.baidu.ned.TrashCleanCallback");
    }

    /**
     * A null binder gives null; a binder whose local interface under this descriptor is a
     * TrashCleanCallback is returned as is, so same-process calls skip parceling; any other binder
     * is wrapped in a proxy.
     */
    public static TrashCleanCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.baidu.ned.TrashCleanCallback");
      if ((iin != null) && ((iin instanceof TrashCleanCallback)))
        return (TrashCleanCallback)iin;
      return new TrashCleanCallbackProxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Each handled case checks the interface token the proxy wrote first, reads arguments in the
     * proxy's write order, and writes a no-exception marker so the proxy's readException returns
     * normally.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Answers a descriptor query by writing the interface name instead of calling any method.
      case 1598968902:
        reply.writeString("com.baidu.ned.TrashCleanCallback");
        return true;
      case 1:
        data.enforceInterface("com.baidu.ned.TrashCleanCallback");
        int i = data.readInt();
        long l = data.readLong();
        int j = data.readInt();
        // The boolean travels as an int; any nonzero value reads as true.
        boolean flag = false;
        if (j != 0)
          flag = true;
        float f = data.readFloat();
        double d = data.readDouble();
        String str = data.readString();
        basicTypes(i, l, flag, f, d, str);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.baidu.ned.TrashCleanCallback");
        onTrashCleanStart();
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.baidu.ned.TrashCleanCallback");
        onTrashCleanUpdate(data.readLong());
        reply.writeNoException();
        return true;
      // Code 4 has no body here and leaves the switch, so only it reaches the end-of-clean
      // handling after it; every other code has already returned.
      case 4:
      }
      data.enforceInterface("com.baidu.ned.TrashCleanCallback");
      onTrashCleanEnd(data.readLong());
      reply.writeNoException();
      return true;
    }

    /**
     * Client side of the interface: holds the remote binder and turns each call into a transaction
     * with flag 0, so the caller blocks until the receiver replies.
     */
    private static class TrashCleanCallbackProxy
      implements TrashCleanCallback
    {
      private IBinder remote;

      TrashCleanCallbackProxy(IBinder binder)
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
          data.writeInterfaceToken("com.baidu.ned.TrashCleanCallback");
          data.writeInt(intValue);
          data.writeLong(longValue);
          int j;
          if (boolValue)
            j = 1;
          else
            j = 0;
          data.writeInt(j);
          data.writeFloat(floatValue);
          data.writeDouble(doubleValue);
          data.writeString(stringValue);
          // The code must match the case in onTransact that reads these six values; sending
          // another code would make the receiver read the wrong layout.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels come from a pool and are recycled here even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public void onTrashCleanEnd(long value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashCleanCallback");
          data.writeLong(value);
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

      public void onTrashCleanStart()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashCleanCallback");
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

      public void onTrashCleanUpdate(long value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.ned.TrashCleanCallback");
          data.writeLong(value);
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
