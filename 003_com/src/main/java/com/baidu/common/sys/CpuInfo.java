/*
 * Estimates CPU load from /proc/stat by comparing busy and total counters with those kept in
 * lastSamples from the previous call. getCpuUsage averages the per-core fractions from
 * sampleCoreUsage into a percentage. Because a fraction needs two samples, the first call returns
 * 0.
 */
package com.baidu.common.sys;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Util class for CPU usage data
 */
public class CpuInfo {
    
    private static class CpuTimes {
        
        float busy;
        float total;
        
        CpuTimes(float s, float t) {
            busy = s;
            total = t;
        }
        
    }
    
    private static ArrayList<CpuTimes> lastSamples;
    
    /**
     * Index 0 is the aggregate line and is skipped. Negative entries (no sample) add nothing but
     * still count in the divisor. For example, {0.5, 0.2, -1, 0.6} gives a sum of 0.8 over 3
     * cores, which yields 26.
     */
    static int averagePercent(float[] array) {
        if (array.length < 2) {
            return 0;
        }
        float sum = 0;
        for (int i = 1; i < array.length; ++i) {
            if (array[i] > 0) {
                sum += array[i];
            }
        }
        return (int) (100 * sum / (array.length - 1));
    }
    
    static int countCores() {
        try {
            // Counts the CPU directories accepted by CpuDirFilter; any failure, including
            // listFiles returning null, falls back to 1.
            return (new File("/sys/devices/system/cpu/")).listFiles(new CpuDirFilter()).length;
        } catch (Exception e) {
        }
        return 1;
    }
    
    public static int getCpuUsage() {
        return averagePercent(sampleCoreUsage());
    }
    
    static synchronized float[] sampleCoreUsage() {
        int cores = countCores();
        // The extra slot holds the aggregate "cpu" line, which comes before the per-core lines.
        cores += 1;
        
        if (lastSamples == null) {
            lastSamples = new ArrayList<CpuTimes>();
        }
        while (lastSamples.size() < cores) {
            lastSamples.add(null);
        }
        ArrayList<CpuTimes> currentSamples = new ArrayList<CpuTimes>();
        while (currentSamples.size() < cores) {
            currentSamples.add(null);
        }
        
        float[] result = new float[cores];
        for (byte i = 0; i < cores; ++i) {
            result[i] = -1;
        }
        
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            try {
                String load = reader.readLine();
                for (byte i = 0; i < cores && load.contains("cpu"); ++i) {
                    CpuTimes time = parseCpuTimes(i, load);
                    if (time != null) {
                        CpuTimes lastTime = lastSamples.get(i);
                        if (lastTime != null) {
                            float busyTime = time.busy - lastTime.busy;
                            float totalTime = time.total - lastTime.total;
                            if (busyTime > 0 && totalTime > 0) {
                                result[i] = busyTime / totalTime;
                            }
                        }
                        // The new counters are stored even without a previous sample so that the
                        // next call can compute a delta. The next line is read only after a
                        // successful parse.
                        lastSamples.set(i, time);
                        load = reader.readLine();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    private static CpuTimes parseCpuTimes(int index, String info) {
        CpuTimes res = null;
        try {
            String cpuString = "cpu";
            // Index 0 matches the aggregate line "cpu "; index n matches "cpu(n-1) ", and the
            // trailing space keeps "cpu1 " from matching "cpu10 ".
            if (index > 0) {
                cpuString += (index - 1) + " ";
            } else {
                cpuString += " ";
            }
            if (info.contains(cpuString)) {
                String[] ss = info.split(" +");
                // Busy is user+nice+system; total adds idle, iowait, irq, softirq and steal. For
                // example, "cpu0 10 0 5 80 5 0 0 0" gives busy 15 and total 100.
                long t0 = Long.parseLong(ss[1]) + Long.parseLong(ss[2]) + Long.parseLong(ss[3]);
                long t1 = Long.parseLong(ss[1]) + Long.parseLong(ss[2])
                        + Long.parseLong(ss[3])
                        + Long.parseLong(ss[4]) + Long.parseLong(ss[5]) +
                        Long.parseLong(ss[6]) + Long.parseLong(ss[7])
                        + Long.parseLong(ss[8]);
                res = new CpuTimes(t0, t1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
}
