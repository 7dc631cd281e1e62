/*
 * Callback handed to reportNow, which receives a single boolean result.
 */
package com.baidu.reportlib.lib;

public interface IReportListener {

  void onResult(boolean code);
}
