/*
 * Exposes a remote service's binder to other apps through a content provider query. onCreate
 * stores the application context and starts a background connector. tryConnectService uses an
 * atomic flag so only one ServiceConnector runs at a time. The connector retries the bind with
 * growing delays and clears the flag when it finishes. query hands out the static binder, wrapped
 * in a Cursor by a static method loaded through reflection, but only when the binder is non-null
 * and the selection is "dns_main_binder". An optional IServiceLauncher replaces
 * Context.bindService and changes the target package.
 */
package com.baidu.tvsafe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.common.log.BDLog;
import com.baidu.common.thread.ThreadManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint({"LongLogTag"})
public class DnsprotectionBridgeService
  extends ContentProvider
{
  // Set in onCreate. The connector and both bind strategies use this context rather than the one
  // passed to them, so it must be set before a connection attempt runs.
  static Context appContext;
  // When non-null, binding goes through this launcher and targets the com.baidu.libdnsprotection
  // package instead of this app's own package.
  private static IServiceLauncher launcher;
  // True while a ServiceConnector is queued or running. tryConnectService sets it and the end of
  // ServiceConnector.run clears it.
  private static AtomicBoolean connecting = new AtomicBoolean(false);
  private static final ServiceConnection connection = new DnsprotectionServiceConnection();
  private static Class bridgeClass;
  private static Method queryBinderMethod;
  // Volatile so a value written on one thread is seen by query on another. While it is null, query
  // returns null and starts a reconnect.
  static volatile IBinder binder;
  
  // Looks up the static queryBinder(IBinder) helper once by reflection. If the class is absent,
  // the exception is only logged and queryBinderMethod stays null, so query logs an error and
  // returns null instead of failing.
  static
  {
    try
    {
      bridgeClass = Class.forName("com.baidu.safehttp.httpdns.DnsBinderFetcher$DnsBinderCursor");
      if (bridgeClass != null)
      {
        queryBinderMethod = bridgeClass.getDeclaredMethod("queryBinder", new Class[] { IBinder.class });
        if (queryBinderMethod != null) {
          queryBinderMethod.setAccessible(true);
        }
      }
    }
    catch (Exception e)
    {
      BDLog.e("DnsprotectionBridgeService", e.toString());
    }
  }
  
  
  public static void setLauncher(IServiceLauncher serviceLauncher)
  {
    launcher = serviceLauncher;
  }
  
  @Override
  public boolean onCreate()
  {
    // The context is stored before the connector starts because ServiceConnector.run reads
    // appContext for the package name when no launcher is set.
    appContext = getContext();
    tryConnectService(appContext);
    Log.i("DnsprotectionBridgeService", "onCreate");
    return false;
  }
  
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    Log.i("DnsprotectionBridgeService", "query...");
    // A null binder means no connection yet. This query returns null but starts a connection
    // attempt so that a later query can succeed.
    if (binder == null)
    {
      Log.i("DnsprotectionBridgeService", "onBind, binder is null, try connect service");
      tryConnectService(appContext);
      return null;
    }
    if ("dns_main_binder".equals(selection))
    {
      Log.i("DnsprotectionBridgeService", "return binder to client");
      try
      {
        if (queryBinderMethod != null) {
          // The receiver is null because queryBinder is static. It wraps the binder in a Cursor
          // for the client.
          return (Cursor)queryBinderMethod.invoke(null, new Object[] { binder });
        }
        Log.e("DnsprotectionBridgeService", "queryBinderMethod is null!");
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      Log.i("DnsprotectionBridgeService", "selection is not dns_main_binder , is : " + selection);
    }
    return null;
  }
  
  private static void tryConnectService(Context context)
  {
    // compareAndSet lets exactly one caller start a connector. Concurrent callers only log and
    // return while it runs.
    if (connecting.compareAndSet(false, true))
    {
        ThreadManager.instance.start(new ServiceConnector(context));
        Log.i("DnsprotectionBridgeService", "tryConnectService");
    }
    else
    {
        Log.e("DnsprotectionBridgeService", "A ServiceConnector is already running, just return");
    }
  }

  static void connectService(Context context){
      tryConnectService(context);
  }
  
  // The provider is read-only: the write and type methods change nothing and return 0 or null.
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }
  
  @Override
  public String getType(Uri uri)
  {
    return null;
  }
  
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    return null;
  }
  
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }

  // Runs on a ThreadManager thread. The constructor picks a bind strategy from the app's uid, then
  // run retries the bind.
  private static class ServiceConnector
    implements Runnable
  {

    /**
     * The bind strategy chosen in the constructor. It is separate from the outer static IBinder
     * field that has the same name.
     */
    private final ServiceBinder binder;
    private final Context context;

    @Override
    public void run()
    {
      Log.i("DnsprotectionBridgeService", "ServiceConnector run");
      String pkgName;
      Intent intent;
      int attempt;
      int delays[];
      // The package is resolved when run executes, so a launcher set after the connector was
      // created still changes the target.
      if(DnsprotectionBridgeService.launcher == null)
        pkgName = DnsprotectionBridgeService.appContext.getPackageName();
      else
        pkgName = "com.baidu.libdnsprotection";
      intent = (new Intent()).setComponent(new ComponentName(pkgName, "com.baidu.tvsafe.dnsprotection.SafehttpBridgeService"));
      delays = RETRY_DELAYS_MS;
      int len = delays.length;
      // Makes one bind attempt per entry of RETRY_DELAYS_MS and stops at the first true result.
      // For example, if the first four attempts return false, the fifth runs after a 5000 ms
      // sleep, about 8.5 s after the start.
      for(attempt = 0; attempt < len ;attempt++){
      int delayMs = delays[attempt];
      if(delayMs>0)
        SystemClock.sleep(delayMs);
      try
      {
       if(binder.bindService(context, intent, DnsprotectionBridgeService.connection, Context.BIND_AUTO_CREATE)){
            Log.e("DnsprotectionBridgeService", "bindService success");
            break;
        }else{
        Log.e("DnsprotectionBridgeService", "bindService failed, retry in "+ delayMs + "ms");
        }
          
      }
      catch(Exception e){
        // An exception ends only this attempt, and the loop moves on to the next delay.
        e.printStackTrace();
       }
       }
      // The flag is cleared whether binding succeeded or all seven attempts failed, so a later
      // query or connectService call can start a new connector.
      DnsprotectionBridgeService.connecting.set(false);
    }

    @SuppressLint({"WrongConstant"})
    private ServiceConnector(Context context){                                   
        Log.i("DnsprotectionBridgeService", "ServiceConnector");
        this.context = context;
        String pkgName;
        android.content.pm.ApplicationInfo appInfo ;
        PackageManager packageManager = context.getPackageManager();
        // Without a PackageManager the uid cannot be checked, so the system-app strategy is used.
        if(packageManager == null){
            binder = new SystemAppServiceBinder();
            return;
        }
        pkgName = context.getPackageName();
        appInfo = null;
        try{
          appInfo = packageManager.getApplicationInfo(context.getPackageName(), 1);
          Log.e("DnsprotectionBridgeService", "pkgName: " + pkgName + "uid : " + appInfo.uid);
        }catch(android.content.pm.PackageManager.NameNotFoundException e){
          e.printStackTrace();
        }
        // If the package lookup failed, the code falls back to the strategy that tries both bind
        // paths.
        if(appInfo == null){
          Log.e("DnsprotectionBridgeService", "using ServiceBinderForException");
          binder = new ExceptionServiceBinder();
          return;}
        if(appInfo.uid == Process.SYSTEM_UID){
          Log.e("DnsprotectionBridgeService", "using ServiceBinderForSystemApp");
          binder = new SystemAppServiceBinder();
          return;}
        Log.e("DnsprotectionBridgeService", "using ServiceBinderForNormalApp");
        binder = new NormalAppServiceBinder();
    }

    /**
     * Tries the system-app path first and the normal-app path only if that returns false. An
     * exception from the first path goes to run's catch, and the second path is not tried.
     */
    private static final class ExceptionServiceBinder implements ServiceBinder{

        @Override
        public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags)
        {
          Log.i("DnsprotectionBridgeService", "ServiceBinderForException bindService");
          if(new SystemAppServiceBinder().bindService(context, intent, serviceConnection, flags))
            return true;
          else
            return (new NormalAppServiceBinder().bindService(context, intent, serviceConnection, flags));
        }

        private ExceptionServiceBinder(){}
    }

    /**
     * Binds through the launcher if one is set, otherwise through appContext. The context argument
     * is not used.
     */
    @TargetApi(value=17)
    private static final class SystemAppServiceBinder implements ServiceBinder{

        @Override
        public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags)
        {
            Log.i("DnsprotectionBridgeService", "ServiceBinderForSystemApp bindService");
            if(DnsprotectionBridgeService.launcher == null)
                return DnsprotectionBridgeService.appContext.bindService(intent, serviceConnection,flags );
            else
                return DnsprotectionBridgeService.launcher.bindService(DnsprotectionBridgeService.appContext, intent, serviceConnection, flags);
        }
        private SystemAppServiceBinder(){}
    }

        /**
         * Makes the same launcher-or-appContext choice as the system-app strategy and differs only
         * in its log line.
         */
        private static final class NormalAppServiceBinder implements ServiceBinder{

        @Override
        public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags)
        {
            Log.i("DnsprotectionBridgeService", "bindService ServiceConnector");
            if(DnsprotectionBridgeService.launcher == null)
                return DnsprotectionBridgeService.appContext.bindService(intent, serviceConnection,flags );
            else
                return DnsprotectionBridgeService.launcher.bindService(DnsprotectionBridgeService.appContext, intent, serviceConnection, flags);
        }
        private NormalAppServiceBinder(){}
    }

    private static interface ServiceBinder
    {
      boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags);
    }

    /**
     * Milliseconds to sleep before each attempt. The first attempt runs at once, and if every bind
     * fails the seven delays add up to 38.5 s of waiting.
     */
    private static final int RETRY_DELAYS_MS[] = { 
        0, 500, 1000, 2000, 5000, 10000, 20000
    };

  }
  
  // Lets a host supply its own bindService. setLauncher installs it for all later bind attempts.
  public static abstract interface IServiceLauncher
  {
    public abstract boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags);
  }
}
