/*
 * Measures device-wide received bytes about once per second and passes each byte difference, with
 * the milliseconds it covers, to a ConnectionClassManager. A reference count lets several callers
 * share one sampling loop. The first start posts a message to a handler on a dedicated background
 * thread, which samples and reposts itself while the count is positive. The last stop removes the
 * pending message, takes a final sample and clears the baseline. Sampling steps lock on the
 * instance.
 */
package com.baidu.roosdk.utils.connectionclass;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.roosdk.RooLog;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficSampler {
    private static final int MSG_START = 1;
    private static final long SAMPLE_PERIOD = 1000L;

    /**
     * -1 means no baseline yet, so the first sample after a reset only records the byte count and
     * reports nothing.
     */
    private static long lastRxBytes = -1;

    private long lastSampleTime;
    private final ConnectionClassManager connectionClassManager;
    private AtomicInteger refCount;
    private HandlerThread parseThread;
    private SamplingHandler handler;

    public static TrafficSampler getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final TrafficSampler instance = new TrafficSampler(ConnectionClassManager.getInstance());
    }

    private TrafficSampler(ConnectionClassManager connectionClassManager) {
        this.connectionClassManager = connectionClassManager;
        refCount = new AtomicInteger();
        parseThread = new HandlerThread("ParseThread");
        parseThread.start();
        handler = new SamplingHandler(parseThread.getLooper());
    }

    public void start() {
        // Only the move from zero to one starts the loop; later starts just raise the count.
        if (refCount.getAndIncrement() == 0) {
            handler.startSampling();
            lastSampleTime = android.os.SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        // Only the stop that brings the count back to zero ends the loop and resets the baseline.
        if (refCount.decrementAndGet() == 0) {
            synchronized (this) {
                handler.stopSampling();
                resetSampling();
            }
        }
    }

    protected void sampleTraffic() {
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        // Example: a baseline of 5000 and a total of 8000 give a byteDiff of 3000, reported over
        // the milliseconds since lastSampleTime.
        long byteDiff = totalRxBytes - lastRxBytes;

        Log.e("mkline", "" + lastRxBytes + " byteDiff: " + byteDiff);

        if (lastRxBytes >= 0) { // >= 0 to filter out first sample
            synchronized (this) {
                long toTime = SystemClock.elapsedRealtime();
                connectionClassManager.addBandwidth(byteDiff, toTime - lastSampleTime);
                Log.e("mkline", "" + lastSampleTime + " totime: " + toTime);
                lastSampleTime = toTime;
            }
        }
        lastRxBytes = totalRxBytes;
    }

    protected void resetSampling() {
        // This final sample credits traffic since the last periodic sample before the baseline is
        // cleared.
        sampleTraffic(); // take into account the last bit of traffic
        lastRxBytes = -1;
    }

    private class SamplingHandler extends Handler {

        public SamplingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START) {
                RooLog.d("mkline", "entered MSG_START");
                synchronized (TrafficSampler.this) {
                    // Rechecking the count under the lock keeps a message already being handled
                    // from reposting after the last stop.
                    if (refCount.get() > 0) {
                        sampleTraffic();
                        // Reposting keeps the loop periodic until the last stop removes the
                        // pending message.
                        sendEmptyMessageDelayed(MSG_START, SAMPLE_PERIOD);
                    }
                }
            } else {
                throw new IllegalArgumentException("Unknown what=" + msg.what);
            }
        }

        public void startSampling() {
            sendEmptyMessage(MSG_START);
        }

        public void stopSampling() {
            removeMessages(MSG_START);
        }
    }
}
