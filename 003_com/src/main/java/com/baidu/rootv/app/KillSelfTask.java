/*
 * Runnable that kills the current process; RooApp posts it a second after stopping network
 * services.
 */
package com.baidu.rootv.app;

import android.os.Process;

import com.baidu.common.log.BDLog;

class KillSelfTask implements Runnable {
  final RooApp app;

  KillSelfTask(RooApp app) {
    this.app = app;
  }

  @Override
  public void run() {
    BDLog.w("RooApp", "kill self");
    Process.killProcess(Process.myPid());
  }
}
