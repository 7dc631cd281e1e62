/*
 * Adapts the scan plugin's Callback events into ProcessScanCallback calls while collecting results
 * in fields of the shared ProcessCleanWrapper. onBegin resets the wrapper's item list, package
 * list and size. Each onProgress1 adds one process and pushes the running memory total. onEnd
 * reports the final size and sends a scan report with the duration, source tag, item count,
 * joinAppNames output and formatted size. A null callback only suppresses the remote
 * notifications; items are still collected and the report is still sent.
 */
package com.baidu.clean;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.report.ReportHelp;
import com.baidu.tvshield.ac.Callback;
import com.baidu.common.formatter.BytesFormatter;

class ProcessScanCallbackAdapter extends Callback {
    final ProcessCleanWrapper wrapper;
    final ProcessScanCallback callback;

    ProcessScanCallbackAdapter(ProcessCleanWrapper wrapper, ProcessScanCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    public Object onBegin(Object[] args) {
        BDLog.i("ShiledWrapper", "scan Processes onScanStart");
        this.wrapper.processItems.clear();
        this.wrapper.cleanedSize = 0L;
        this.wrapper.pkgNames.clear();
        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "Processes onScanStart callback is null");
        } else {
            try {
                this.callback.onProcessScanStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // scanSize holds the scan start time in milliseconds; onEnd subtracts it to get the
        // duration.
        this.wrapper.scanSize = System.currentTimeMillis();
        return super.onBegin(args);
    }

    public Object onEnd(Object[] args) {
        BDLog.i("ShiledWrapper", "scan Processes onEnd");
        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "Processes onEnd callback is null");
        } else {
            try {
                this.callback.onProcessScanEnd(this.wrapper.cleanedSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Whole seconds elapsed, truncated; for example, 2500 ms gives 2.
        long scanTime = (System.currentTimeMillis() - this.wrapper.scanSize) / 1000L;
        ReportHelp.INSTANCE
                .reportEndMemoryScan(TimeFormatter.formatTime(scanTime), this.wrapper.from,
                        String.valueOf(this.wrapper.processItems.size()),
                        this.wrapper.joinAppNames(this.wrapper.processItems),
                        BytesFormatter.formatByteSize(this.wrapper.cleanedSize));
        return super.onEnd(args);
    }

    public Object onProgress1(Object[] args) {
        // Arguments 1 to 6 are read by position and cast, and element 0 is not read; a wrong type
        // at any of these positions throws ClassCastException.
        ProcessItem item = new ProcessItem((String) args[1], (String) args[2],
                (Drawable) args[3], (Integer) args[4],
                (Boolean) args[5], (Boolean) args[6]);

        this.wrapper.processItems.add(item);
        this.wrapper.pkgNames.add( (String) args[1]);
        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "Processes onProgress1 callback is null");
        } else {
            try {
                // The total is recomputed over the whole list on every event rather than
                // incremented, and only when a callback exists. With a null callback, cleanedSize
                // therefore stays 0 and onEnd reports 0.
                this.wrapper.cleanedSize = this.wrapper.sumMemoryBytes(this.wrapper.processItems);
                this.callback.onProcessScanSizeUpdate(this.wrapper.cleanedSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return super.onProgress1(args);
    }
}
