/*
 * Runs when a linked remote binder's process dies: it logs the event and asks
 * SafeEnvPerceptionService to bind again.
 */
package com.baidu.libsep;

import android.os.IBinder;

import com.baidu.common.log.BDLog;

class SafeEnvDeathRecipient implements IBinder.DeathRecipient {
    final SafeEnvPerceptionService service;

    SafeEnvDeathRecipient(SafeEnvPerceptionService service) {
        this.service = service;
    }

    @Override
    public void binderDied() {
        BDLog.i("SafeEnvPerception", "bind OpenDlnaService binderDied");
        service.rebindService();
    }
}
