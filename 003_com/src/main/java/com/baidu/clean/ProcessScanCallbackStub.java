/*
 * Turns the final process-scan size into a risk level on a ProcessScanEntry and then finishes the
 * entry; start and size-update events do nothing.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessScanCallback;

class ProcessScanCallbackStub extends ProcessScanCallback.Stub {
    final ProcessScanEntry entry;

    ProcessScanCallbackStub(ProcessScanEntry entry) {
        this.entry = entry;
    }

    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    public void onProcessScanEnd(long totalSize) throws RemoteException {
        BDLog.i("ShiledWrapper", "ProcessScanEntry onProcessScanEnd " + totalSize);
        // Thresholds in bytes: above 1 MiB counts as a risk, 100 MiB or more rates 8, 300 MiB or
        // more rates 10, and anything else rates 5. For example, 150 MiB rates 8. At 1 MiB or
        // less, no risk or title is set, but finish still runs.
        if (totalSize > 1048576L) {
            if (totalSize >= 314572800L) {
                this.entry.risk(10);
            } else if (totalSize >= 104857600L) {
                this.entry.risk(8);
            } else {
                //小风险
                this.entry.risk(5);
            }
            this.entry.riskTitle = "\u5b58\u5728\u5185\u5b58\u5360\u7528";
        }
        this.entry.finish();
    }

    public void onProcessScanSizeUpdate(long totalSize) throws RemoteException {
    }

    public void onProcessScanStart() throws RemoteException {
    }
}
