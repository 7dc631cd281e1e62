package com.baidu.clean;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.ned.ProcessScanListener;
import com.baidu.ned.TrashScanCallback;
import com.baidu.ned.TrashScanListener;

/**
 * Scans for trash and running processes through the clean service (CleanServiceConnectionMgr).
 * Setting a listener starts the matching scan, whose events then go to that listener.
 */
public class TrashScanner {
    private static final String TAG = "ShiledWrapper";

    private Context context;
    private String source = "";

    /**
     * Keeps the application context that the service calls go through.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the label the clean service reports the scans under.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Starts a trash scan that reports to listener.
     */
    public void setTrashScanListener(final TrashScanListener listener) {
        BDLog.i(TAG, "TrashScanner scanTrash " + source);
        CleanServiceConnectionMgr.INSTANCE.setFrom(context, source, source);
        CleanServiceConnectionMgr.INSTANCE.scanTrash(context, source, new TrashScanCallback.Stub() {
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                                   String aString) throws RemoteException {
            }

            @Override
            public void onTrashScanStart() throws RemoteException {
                listener.onTrashScanStart();
            }

            @Override
            public void onTrashScanUpdate(int percent) throws RemoteException {
                listener.onTrashScanProgress(percent);
            }

            @Override
            public void onTrashScanPath(String path) throws RemoteException {
                listener.onTrashScanPath(path);
            }

            @Override
            public void onTrashScanSize(long first, long second, long third, long fourth, long fifth)
                    throws RemoteException {
                listener.onTrashScanResult(first, second, third, fourth, fifth);
                listener.onTrashScanSize(first + second + third + fourth + fifth);
            }

            @Override
            public void onTrashScanError() throws RemoteException {
                BDLog.w(TAG, "TrashScanner onTrashScanError");
            }

            @Override
            public void onTrashScanEnd(long trashFileSize) throws RemoteException {
                listener.onTrashScanEnd(trashFileSize);
            }
        });
    }

    /**
     * Starts a scan of the running processes that reports to listener.
     */
    public void setProcessScanListener(final ProcessScanListener listener) {
        BDLog.i(TAG, "TrashScanner scanProcess " + source);
        CleanServiceConnectionMgr.INSTANCE.setFrom(context, source, source);
        CleanServiceConnectionMgr.INSTANCE.scanProcess(context, source, new ProcessScanCallback.Stub() {
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                                   String aString) throws RemoteException {
            }

            @Override
            public void onProcessScanStart() throws RemoteException {
                listener.onProcessScanStart();
            }

            @Override
            public void onProcessScanSizeUpdate(long size) throws RemoteException {
                listener.onProcessScanSize(size);
            }

            @Override
            public void onProcessScanEnd(long scanSize) throws RemoteException {
                listener.onProcessScanEnd(scanSize);
            }
        });
    }

    /**
     * Cancels the running trash and process scans.
     */
    public void stop() {
        if (context == null) {
            return;
        }
        CleanServiceConnectionMgr.INSTANCE.cancelTrashScan(context, source);
        CleanServiceConnectionMgr.INSTANCE.cancelProcessScan(context, source);
    }
}
