/*
 * Holds process scan results and runs process scans one at a time on a single background thread.
 * doProcessScan hands the receiver to a ProcessScanRunnable, together with a
 * ProcessScanCallbackAdapter; both are built with this wrapper. doProcessClean reports the stored
 * cleanedSize and sends the end-of-clean report tagged with from. It then asks TVH to kill the
 * packages listed in pkgNames.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.report.ReportHelp;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProcessCleanWrapper {
    protected static final String TAG = "ShiledWrapper";
    String from = "";

    /**
     * volatile makes a reassigned list reference visible to a thread other than the one that
     * assigned it.
     */
    volatile List<ProcessItem> processItems = new ArrayList<ProcessItem>();
    volatile List<String> pkgNames = new ArrayList<String>();
    long scanSize = 0;
    /**
     * A single thread means a new scan waits until any scan still running has finished.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    volatile boolean scanCancelled = false;
    volatile long cleanedSize = 0;

    public void doProcessClean(ProcessCleanCallback receiver) {
        BDLog.i(TAG, "doProcessClean " + cleanedSize);

        // With a null receiver the start and end events are skipped, but the report and the kill
        // request still run.
        if (receiver == null) {
            BDLog.i(TAG, "doProcessClean callback == null");
        } else {
            try {
                // Start and end are reported back to back with the stored cleanedSize; no size is
                // computed in this method.
                receiver.onProcessCleanStart();
                receiver.onProcessCleanEnd(cleanedSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        ReportHelp.INSTANCE.reportEndMemoryClean(TimeFormatter.formatTime(0L), from);
        // kill process logic
        TVH.tvinvoke(100059, "killProcesses", new Callback(), new Class[]{List.class, Callback.class}, pkgNames, new Callback());
    }

    public void doProcessScan(final ProcessScanCallback receiver) {
        // The flag is cleared before submitting, so a cancel from an earlier scan does not stop
        // this one.
        scanCancelled = false;

        final ProcessScanCallbackAdapter callback = new ProcessScanCallbackAdapter(this, receiver);
        executor.submit(new ProcessScanRunnable(this, callback, receiver));
    }

    public void setFrom(String setFrom) {
        from = setFrom;
    }

    /**
     * Memory values are treated as kilobytes: items of 2048 and 1024 sum to 3072, which is
     * returned as 3145728 bytes.
     */
    final long sumMemoryBytes(List<ProcessItem> processItems) {
        long result = 0;

        for (ProcessItem info : processItems) {
            result += info.memory;
        }

        return result * 1024;
    }

    void cancelScan() {
        scanCancelled = true;
    }

    /**
     * Joins app names with "+"; for example, A and B give "A+B", and an empty list gives an empty
     * string.
     */
    final String joinAppNames(List<ProcessItem> processItems) {
        StringBuilder sb = new StringBuilder();
        for (ProcessItem item : processItems) {
            if (sb.length() != 0) {
                sb.append("+");
            }
            sb.append(item.appName);
        }
        return sb.toString();
    }
}
