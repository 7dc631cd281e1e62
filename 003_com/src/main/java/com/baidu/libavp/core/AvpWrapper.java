/*
 * Process-wide singleton that shares one binding to AvpProcessService among callers with a
 * reference count. bindService either hands the connected process to the listener at once or
 * queues the listener and binds. unregister undoes one bindService and unbinds only when the count
 * reaches zero.
 */
package com.baidu.libavp.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.log.BDLog;
import com.baidu.libavp.IAvpProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AvpWrapper {
    private static AvpWrapper instance = new AvpWrapper();

    public static AvpWrapper getInstance() {
        return instance;
    }

    static final String tag = AvpWrapper.class.getSimpleName();
    volatile IAvpProcess process;
    private AtomicInteger refCount = new AtomicInteger(0);
    List<OnServiceConnectListener> listeners = new ArrayList<>();
    private ServiceConnection connection = new ServiceConnectionListener(this);

    @FunctionalInterface
    public interface OnServiceConnectListener {
        void reach(IAvpProcess process);
    }

    private Context context;

    private AvpWrapper() {
        context = AppCtxHolder.getContext();
    }

    public void bindService(OnServiceConnectListener listener) {
        if (process == null) {
            listeners.add(listener);
            Intent intent = new Intent(context, AvpProcessService.class);
            boolean bindService = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LoggerUtils.d(tag, " bindService ? " + bindService);
        } else {
            listener.reach(process);
        }
        // Counted on both paths, so each bindService needs exactly one unregister.
        refCount.incrementAndGet();
    }

    /**
     * Two binds give count 2: the first unregister returns false, and the second unbinds and
     * clears process. An extra call drops the count to -1 and is pushed back to 0.
     */
    public boolean unregister() {
        int count = refCount.decrementAndGet();
        if (count == 0 && context != null) {
            BDLog.d(tag, "stop avp service ...");
            context.unbindService(connection);
            process = null;
            return true;
        } else {
            if (refCount.intValue() < 0) {
                refCount.incrementAndGet();
            }
            return false;
        }
    }

}
