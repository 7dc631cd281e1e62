/*
 * Runnable that calls RooApp.stopNetServices once network detection has finished.
 */
package com.baidu.rootv.app;

class StopNetServicesTask implements Runnable {
  final RooApp app;

  StopNetServicesTask(RooApp app) {
    this.app = app;
  }

  @Override
  public void run() {
    app.stopNetServices();
  }
}
