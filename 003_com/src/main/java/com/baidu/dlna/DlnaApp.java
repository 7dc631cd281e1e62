/*
 * Application subclass that, once per process start, initializes shared helpers, the reporting
 * client with a channel read from the application context, and preference storage.
 */
package com.baidu.dlna;

import android.app.Application;
import android.content.Context;

import com.baidu.common.CommonInitializer;
import com.baidu.common.CommonUtils;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.report.ReportHelp;

public class DlnaApp extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    CommonUtils.init(getApplicationContext());
    CommonInitializer.init(getApplicationContext());
    initMTJ();
    SharedPreferenceUtil.INSTANCE.init(this);
  }

  /**
   * Only delegates to the superclass; nothing runs before onCreate.
   */
  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  private void initMTJ() {
    ReportHelp.INSTANCE.init(this, CommonUtils.getReportChannel(getApplicationContext()));
  }
}
