/*
 * Bound service that gives each binding client a new MqBinder built from the binding intent.
 */
package com.baidu.reportlib.channel.service;

import app.upload.channel.MqBinder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MqReportService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return new MqBinder(intent);
  }
}
