/*
 * Adapts the Callback from the getDnsIPStatus call on TVH id 100009 to the DnsProtectCallback2
 * held by the DnsPluginInitRunnable that started it, turning the returned integer status into a
 * boolean.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.tvshield.ac.Callback;

class DnsIpStatusCallback extends Callback {

    final DnsPluginInitRunnable wrapper;

    DnsIpStatusCallback(DnsPluginInitRunnable wrapper) {
        this.wrapper = wrapper;
    }

    @Override public Object onBegin(Object... arguments) {
        if (wrapper.callback != null) {
            wrapper.callback.onBegin();
        }
        return super.onBegin(arguments);
    }

    @Override public Object onEnd(Object... arguments) {
        boolean dnsSafe = true;
        for (Object result : arguments) {
            BDLog.i("ShiledWrapper", "getDnsIPStatus %d", result);
            // Each pass overwrites dnsSafe, so only the last argument decides it: 0 or below
            // counts as safe, 1 or above as not, and with no arguments it stays true.
            dnsSafe = (Integer) result <= 0;
        }
        if (wrapper.callback != null) {
            wrapper.callback.onEnd(dnsSafe);
        }
        return super.onEnd(arguments);
    }
}
