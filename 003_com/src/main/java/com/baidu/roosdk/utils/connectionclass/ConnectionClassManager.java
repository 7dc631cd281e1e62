package com.baidu.roosdk.utils.connectionclass;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the bandwidth samples of {@link TrafficSampler} into a {@link ConnectionQuality} and tells
 * the listeners when the quality changes. The bandwidth is a moving average, weighted towards the
 * recent samples.
 */
public class ConnectionClassManager {

    /** Upper bounds, in kbit/s, of POOR, MODERATE and GOOD; above GOOD it is EXCELLENT. */
    private static final double POOR_BANDWIDTH = 150;
    private static final double MODERATE_BANDWIDTH = 550;
    private static final double GOOD_BANDWIDTH = 2000;
    /** Share of a new sample in the moving average. */
    private static final double SAMPLE_WEIGHT = 0.05;
    /** Samples shorter than this are too small to measure and are dropped. */
    private static final long MIN_BYTES = 20;

    private final List<ConnectionChangeListener> listeners = new CopyOnWriteArrayList<>();
    private double averageKbps = -1;
    private ConnectionQuality quality = ConnectionQuality.UNKNOWN;

    private static class InstanceHolder {
        static final ConnectionClassManager instance = new ConnectionClassManager();
    }

    public static ConnectionClassManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Adds one sample: bytes received over timeInMs milliseconds.
     */
    public void addBandwidth(long bytes, long timeInMs) {
        if (timeInMs <= 0 || bytes < MIN_BYTES) {
            return;
        }
        double kbps = bytes * 8.0 / timeInMs;
        ConnectionQuality newQuality;
        synchronized (this) {
            averageKbps = averageKbps < 0 ? kbps : averageKbps * (1 - SAMPLE_WEIGHT) + kbps * SAMPLE_WEIGHT;
            newQuality = qualityOf(averageKbps);
            if (newQuality == quality) {
                return;
            }
            quality = newQuality;
        }
        for (ConnectionChangeListener listener : listeners) {
            listener.onQualityChanged(newQuality);
        }
    }

    private static ConnectionQuality qualityOf(double kbps) {
        if (kbps < POOR_BANDWIDTH) {
            return ConnectionQuality.POOR;
        } else if (kbps < MODERATE_BANDWIDTH) {
            return ConnectionQuality.MODERATE;
        } else if (kbps < GOOD_BANDWIDTH) {
            return ConnectionQuality.GOOD;
        }
        return ConnectionQuality.EXCELLENT;
    }

    public void addListener(ConnectionChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectionChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Told the new quality each time it changes.
     */
    public interface ConnectionChangeListener {
        void onQualityChanged(ConnectionQuality quality);
    }
}
