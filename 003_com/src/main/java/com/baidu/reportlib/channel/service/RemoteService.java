/*
 * Bound service that, on each bind, turns logging on, initializes the prefs cache with this
 * service as context, logs the bind and returns a new RemoteBinder.
 */
package com.baidu.reportlib.channel.service;

import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.util.PrefsCache;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RemoteService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    // Logging is enabled first, so that the bind message below is written.
    Logger.enabled = true;
    PrefsCache.init(this, true);
    Logger.log(5, "RemoteService bind");
    return new RemoteService.RemoteBinder();
  }

  /**
   * Declares no members, so clients get only plain Binder behavior.
   */
  public static class RemoteBinder extends Binder {
  }
}
