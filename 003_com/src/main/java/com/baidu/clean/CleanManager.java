/*
 * Serves as the hub for trash and process scan and clean events. It keeps one RemoteCallbackList
 * per event kind and implements all four callback interfaces itself, so each event it receives is
 * forwarded to item 0 of the matching list. Start, update, path, size and error events leave that
 * client registered. The four End events unregister it after forwarding, so one registration
 * covers one run. Every forwarding method holds the instance lock for its whole broadcast.
 * isCallerAuthorized accepts the system uid or callers whose signatures match this app's.
 */
package com.baidu.clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.SignatureUtil;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashScanCallback;

public class CleanManager implements TrashScanCallback, TrashCleanCallback,
ProcessScanCallback, ProcessCleanCallback {

    private Context context;
    TrashCleanWrapper trashCleanWrapper = new TrashCleanWrapper();
    ProcessCleanWrapper processCleanWrapper = new ProcessCleanWrapper();
    /**
     * One callback list per event kind. RemoteCallbackList drops entries whose client process
     * dies, and each forwarding method below reads only the first broadcast item.
     */
    RemoteCallbackList<TrashScanCallback> trashScanCallbacks = new RemoteCallbackList<TrashScanCallback>();
    RemoteCallbackList<TrashCleanCallback> trashCleanCallbacks = new RemoteCallbackList<TrashCleanCallback>();
    RemoteCallbackList<ProcessScanCallback> processScanCallbacks = new RemoteCallbackList<ProcessScanCallback>();
    RemoteCallbackList<ProcessCleanCallback> processCleanCallbacks = new RemoteCallbackList<ProcessCleanCallback>();
    /**
     * Binder object for this manager, created by CleanManagerStub with this instance.
     */
    IBinder binder = new CleanManagerStub(this);

    /**
     * The context is kept for the package-manager lookups in isCallerAuthorized.
     */
    CleanManager(Context ctx) {
        context = ctx;
    }

    /**
     * Forwards the final size to the first process-clean client, then unregisters that client
     * while the broadcast is still open, so a later clean needs a new registration.
     * finishBroadcast must follow beginBroadcast, or the next beginBroadcast on this list throws
     * IllegalStateException.
     */
    @Override
    public void onProcessCleanEnd(long cleanedSize) throws RemoteException {
        // The instance lock stops two events from opening a broadcast at the same time, which
        // RemoteCallbackList does not allow.
        synchronized (this) {
            // beginBroadcast returns how many callbacks were captured for this broadcast; zero
            // means no client is registered, and only an error is logged.
            if (processCleanCallbacks.beginBroadcast() > 0) {
                try {
                    processCleanCallbacks.getBroadcastItem(0).onProcessCleanEnd(cleanedSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                ProcessCleanCallback processCleanCallback = processCleanCallbacks.getBroadcastItem(0);
                processCleanCallbacks.unregister(processCleanCallback);
                processCleanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onProcessCleanEnd Broadcast count <= 0");
            }
        }
    }

    /**
     * Start and update events leave the client registered, so later events of the same run still
     * reach it.
     */
    @Override
    public void onProcessCleanStart() throws RemoteException {
        synchronized (this) {
            if (processCleanCallbacks.beginBroadcast() > 0) {
                try {
                    processCleanCallbacks.getBroadcastItem(0).onProcessCleanStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                processCleanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onProcessCleanStart Broadcast count <= 0");
            }
        }
    }

    /**
     * Same pattern as onProcessCleanEnd for the process-scan list: the first scan client receives
     * the total scan size and is then unregistered.
     */
    @Override
    public void onProcessScanEnd(long scanSize) throws RemoteException {
        synchronized (this) {
            if (processScanCallbacks.beginBroadcast() > 0) {
                try {
                    processScanCallbacks.getBroadcastItem(0).onProcessScanEnd(scanSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                ProcessScanCallback processScanCallback = processScanCallbacks.getBroadcastItem(0);
                processScanCallbacks.unregister(processScanCallback);
                processScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onProcessScanEnd Broadcast count <= 0");
            }
        }
    }

    /**
     * Passes intermediate sizes to the first scan client only; with two scan clients registered,
     * for example, item 1 receives no event from this class.
     */
    @Override
    public void onProcessScanSizeUpdate(long size) throws RemoteException {
        synchronized (this) {
            if (processScanCallbacks.beginBroadcast() > 0) {
                try {
                    processScanCallbacks.getBroadcastItem(0).onProcessScanSizeUpdate(size);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                processScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onProcessScanSizeUpdate Broadcast count <= 0");
            }
        }
    }

    @Override
    public void onProcessScanStart() throws RemoteException {
        synchronized (this) {
            if (processScanCallbacks.beginBroadcast() > 0) {
                try {
                    processScanCallbacks.getBroadcastItem(0).onProcessScanStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                processScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onProcessScanStart Broadcast count <= 0");
            }
        }
    }

    /**
     * Ends a trash clean for the first trash-clean client and removes that client from the list
     * after forwarding cleanedSize.
     */
    @Override
    public void onTrashCleanEnd(long cleanedSize) throws RemoteException {
        synchronized (this) {
            if (trashCleanCallbacks.beginBroadcast() > 0) {
                try {
                    trashCleanCallbacks.getBroadcastItem(0).onTrashCleanEnd(cleanedSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                TrashCleanCallback trashCleanCallback = trashCleanCallbacks.getBroadcastItem(0);
                trashCleanCallbacks.unregister(trashCleanCallback);
                trashCleanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashCleanEnd Broadcast count <= 0");
            }
        }
    }

    @Override
    public void onTrashCleanStart() throws RemoteException {
        synchronized (this) {
            if (trashCleanCallbacks.beginBroadcast() > 0) {
                try {
                    trashCleanCallbacks.getBroadcastItem(0).onTrashCleanStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashCleanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashCleanStart Broadcast count <= 0");
            }
        }
    }

    /**
     * Reports progress of a trash clean; the client stays registered until onTrashCleanEnd.
     */
    @Override
    public void onTrashCleanUpdate(long cleanedSize) throws RemoteException {
        synchronized (this) {
            if (trashCleanCallbacks.beginBroadcast() > 0) {
                try {
                    trashCleanCallbacks.getBroadcastItem(0).onTrashCleanUpdate(cleanedSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashCleanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashCleanUpdate Broadcast count <= 0");
            }
        }
    }

    /**
     * Ends a trash scan by forwarding scanSize to the first trash-scan client and then
     * unregistering it.
     */
    @Override
    public void onTrashScanEnd(long scanSize) throws RemoteException {
        synchronized (this) {
            if (trashScanCallbacks.beginBroadcast() > 0) {
                try {
                    trashScanCallbacks.getBroadcastItem(0).onTrashScanEnd(scanSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                TrashScanCallback trashScanCallback = trashScanCallbacks.getBroadcastItem(0);
                trashScanCallbacks.unregister(trashScanCallback);
                trashScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashScanEnd Broadcast count <= 0");
            }
        }
    }

    /**
     * An error does not unregister the client, so the same client still gets onTrashScanEnd if
     * that event follows.
     */
    @Override
    public void onTrashScanError() throws RemoteException {
        synchronized (this) {
            if (trashScanCallbacks.beginBroadcast() > 0) {
                try {
                    trashScanCallbacks.getBroadcastItem(0).onTrashScanError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashScanError Broadcast count <= 0");
            }
        }
    }

    /**
     * Forwards each scanned file path as it arrives, one call per path.
     */
    @Override
    public void onTrashScanPath(String filepath) throws RemoteException {
        synchronized (this) {
            if (trashScanCallbacks.beginBroadcast() > 0) {
                try {
                    trashScanCallbacks.getBroadcastItem(0).onTrashScanPath(filepath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashScanPath Broadcast count <= 0");
            }
        }
    }

    /**
     * Forwards the five category sizes to the first trash-scan client unchanged and in the same
     * order.
     */
    @Override
    public void onTrashScanSize(long journalSize, long unloadedSize, long residueSize, long hugeSize, long cacheSize) throws RemoteException {
        synchronized (this) {
            if (trashScanCallbacks.beginBroadcast() > 0) {
                try {
                    trashScanCallbacks.getBroadcastItem(0).onTrashScanSize(journalSize, unloadedSize, residueSize, hugeSize, cacheSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashScanSize Broadcast count <= 0");
            }
        }
    }

    @Override
    public void onTrashScanStart() throws RemoteException {
        synchronized (this) {
            if (trashScanCallbacks.beginBroadcast() > 0) {
                try {
                    trashScanCallbacks.getBroadcastItem(0).onTrashScanStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashScanStart Broadcast count <= 0");
            }
        }
    }

    /**
     * The progress value is passed through as given; no range check is made here.
     */
    @Override
    public void onTrashScanUpdate(int progress) throws RemoteException {
        synchronized (this) {
            if (trashScanCallbacks.beginBroadcast() > 0) {
                try {
                    trashScanCallbacks.getBroadcastItem(0).onTrashScanUpdate(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                trashScanCallbacks.finishBroadcast();
            } else {
                BDLog.e("ShiledWrapper", "CleanBridgeProvider onTrashScanUpdate Broadcast count <= 0");
            }
        }
    }

    /**
     * Checks whether the caller is the system or is signed with the same signatures as this app.
     */
    final boolean isCallerAuthorized() {
        try {
            // This app's own signatures are fetched first, even for a caller that is then accepted
            // by uid alone.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] mySignatures = info.signatures;
            final int callerUid = Binder.getCallingUid();
            // Uid 1000 is Android's system uid, and it is accepted without any signature check.
            if (callerUid == 1000) {
                return true;
            }
            // The caller's uid is mapped to a package name, and that package's signatures are
            // compared with this app's through SignatureUtil.
            String callerPkg = context.getPackageManager().getNameForUid(callerUid);
            PackageInfo callerPkgInfo = context.getPackageManager().getPackageInfo(callerPkg, PackageManager.GET_SIGNATURES);
            Signature[] caSignatures = callerPkgInfo.signatures;
            return SignatureUtil.isSignaturesSame(context, mySignatures, caSignatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Required by the interface; it does nothing here.
     */
    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                           double aDouble, String aString) throws RemoteException {

    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
