package com.baidu.reportlib.channel.service;

import app.upload.ReportTimerTask;
import app.prefs.PrefsHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RemoteService extends Service {

  /**
   * Binding turns logging on and initialises prefs before returning an empty binder.
   */
  @Override
  public IBinder onBind(Intent intent) {
    ReportTimerTask.enabled = true;
    PrefsHelper.init(this, true);
    ReportTimerTask.log(5, "RemoteService bind");
    return new RemoteService.RemoteBinder();
  }

  public static class RemoteBinder extends Binder {
  }
}
