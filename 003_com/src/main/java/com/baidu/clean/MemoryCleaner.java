package com.baidu.clean;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessCleanListener;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashCleanListener;

/**
 * Cleans what the last scans found, through the clean service (CleanServiceConnectionMgr).
 * Setting a listener starts the matching clean, whose events then go to that listener.
 */
public class MemoryCleaner {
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
     * Sets the label the clean service reports the cleans under.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Ends the processes that the last process scan found; reports to listener.
     */
    public void setProcessCleanListener(final ProcessCleanListener listener) {
        BDLog.i(TAG, "MemoryCleaner cleanProcess " + source);
        CleanServiceConnectionMgr.INSTANCE.setFrom(context, source, source);
        CleanServiceConnectionMgr.INSTANCE.cleanProcess(context, source, new ProcessCleanCallback.Stub() {
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                                   String aString) throws RemoteException {
            }

            @Override
            public void onProcessCleanStart() throws RemoteException {
                listener.onProcessCleanStart();
            }

            @Override
            public void onProcessCleanEnd(long cleanedSize) throws RemoteException {
                listener.onProcessCleanEnd(cleanedSize);
            }
        });
    }

    /**
     * Deletes the trash that the last trash scan found; reports to listener.
     */
    public void setTrashCleanListener(final TrashCleanListener listener) {
        BDLog.i(TAG, "MemoryCleaner cleanTrash " + source);
        CleanServiceConnectionMgr.INSTANCE.setFrom(context, source, source);
        CleanServiceConnectionMgr.INSTANCE.cleanTrash(context, source, new TrashCleanCallback.Stub() {
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                                   String aString) throws RemoteException {
            }

            @Override
            public void onTrashCleanStart() throws RemoteException {
                listener.onTrashCleanStart();
            }

            @Override
            public void onTrashCleanUpdate(long value) throws RemoteException {
                listener.onTrashCleanSize(value);
            }

            @Override
            public void onTrashCleanEnd(long value) throws RemoteException {
                listener.onTrashCleanEnd(value);
            }
        });
    }

    /**
     * A clean that has started runs to its end; nothing is cancelled here.
     */
    public void stop() {
        BDLog.i(TAG, "MemoryCleaner stop " + source);
    }
}
