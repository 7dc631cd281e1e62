/*
 * Samples the device's total received bytes once a second on its own handler thread and gives each
 * byte delta, with the milliseconds elapsed, to the shared ConnectionQuality2 instance. start and
 * stop are reference counted: polling begins on the first start and ends on the matching last stop
 * with one final sample. After a reset the next sample only records a baseline.
 */
package com.baidu.roosdk.utils.connectionclass;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.roosdk.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过定时读取TrafficStats的流量状态获取网络状态
 */

public class TrafficMonitor {
    /**
     * -1 means no baseline yet, and sampleTraffic reports nothing while it is negative.
     */
    private static long lastRxBytes = -1;
    private final ConnectionQuality2 connectionClass;
    private PollHandler handler;
    private long lastSampleTime;
    private HandlerThread parseThread;
    private AtomicInteger refCount;

    public static TrafficMonitor getInstance() {
        return SingletonHolder.instance;
    }

    private TrafficMonitor(ConnectionQuality2 connectionClass) {
        this.connectionClass = connectionClass;
        this.refCount = new AtomicInteger();
        this.parseThread = new HandlerThread("ParseThread");
        // Start off the thread.
        this.parseThread.start();
        this.handler = new PollHandler(parseThread.getLooper());

    }

    public void start() {
        // Only the move from 0 to 1 starts polling, so two start calls need two stop calls before
        // polling ends.
        if (refCount.getAndIncrement() == 0) {
            handler.startPolling();
            lastSampleTime = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (refCount.decrementAndGet() == 0) {
            handler.stopPolling();
            resetSampling();
        }
    }

    protected void sampleTraffic() {
        long newBytes = TrafficStats.getTotalRxBytes();
        // Right after a reset this delta is measured against -1 and is thrown away by the check
        // below.
        long byteDiff = newBytes - lastRxBytes;
        Log.e("doye", lastRxBytes + " byteDiff: " + byteDiff);
        if (lastRxBytes >= 0) { // lastRxBytes will be -1 if we've just reset
            synchronized (this) {
                long newTime = SystemClock.elapsedRealtime();
                long timeDiff = newTime - lastSampleTime;
                connectionClass.addBandwidth(byteDiff, timeDiff);
                Log.e("doye", lastSampleTime + " totime: " + newTime);
                lastSampleTime = newTime;
            }
        }
        lastRxBytes = newBytes;
    }

    protected void resetSampling() {
        sampleTraffic();
        lastRxBytes = -1;
    }

    private class PollHandler extends Handler {

        public PollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger2.debug("doye", "entered MSG_START");
                    sampleTraffic();
                    // Reposts itself 1000 ms later, so sampling repeats until stopPolling removes
                    // the pending message.
                    sendEmptyMessageDelayed(1, 1000);
                    return;
                default:
                    throw new IllegalArgumentException("Unknown what=" +
                            msg.what);
            }
        }

        public void startPolling() {
            sendEmptyMessage(1);
        }

        public void stopPolling() {
            removeMessages(1);
        }
    }

    private static class SingletonHolder {
        public static final TrafficMonitor instance = new TrafficMonitor(ConnectionQuality2.getInstance());
    }

}
