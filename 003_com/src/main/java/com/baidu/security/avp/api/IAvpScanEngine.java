package com.baidu.security.avp.api;

import android.content.Context;

import com.baidu.security.avp.api.model.AvpScanResult;
import com.baidu.security.engine.acs.model.AcsLocalVirusLibUpdateInfo;

import java.util.List;
import java.util.Map;

/**
 * A virus scan engine, as built by {@link AvpScanEngineFactory}.
 */
public interface IAvpScanEngine {

    /**
     * Applies caller options. Both arguments may be null, which keeps the stored settings.
     *
     * @param context any context of the app
     * @param params  engine options, or null
     * @param maps    account values ("lc", "token"), read only when params is non-null
     */
    void init(Context context, AvpEngineParam params, Map<String, String> maps);

    /**
     * Scans the given files. Events go to the listener in this order: onAvpStart with the task id,
     * onAvpProgress once per result, then onAvpFinish with all results and onAvpEnd; a cancelled
     * scan ends with onAvpCancel and onAvpEnd instead.
     *
     * @param paths             the files to scan; the list may be changed by the engine
     * @param enableSimilarScan whether the network (cloud) engines may be asked
     * @param quickScan         whether this is the quick scan of the installed apps
     * @param listener          receives the scan events, may be null
     * @return the task id, which {@link #cancel(String)} takes
     */
    String startScan(List<String> paths, boolean enableSimilarScan, boolean quickScan,
            IAvpScanEngineListener listener);

    /**
     * Cancels the scan with the given task id; an unknown id is ignored.
     */
    void cancel(String taskId);

    /**
     * Updates the local virus library from the server.
     *
     * @param silently true for an automatic update, which waits for Wi-Fi when the server asks
     * @return 1 updated, -1 failed, -2 already the latest, -3 waiting for Wi-Fi
     * @throws AvpUnSupportException when the engine has no local virus library
     */
    int updateLocalVirusLibrary(boolean silently) throws AvpUnSupportException;

    /**
     * Updates the local virus library and reports the HTTP status as well as the result code of
     * {@link #updateLocalVirusLibrary(boolean)}.
     *
     * @throws AvpUnSupportException when the engine has no local virus library
     */
    AcsLocalVirusLibUpdateInfo updateLocalVirusLibraryWithStatus(boolean silently)
            throws AvpUnSupportException;

    /**
     * Returns the version name of the local virus library.
     *
     * @throws AvpUnSupportException when the engine has no local virus library
     */
    String getLocalVirusLibraryVersion() throws AvpUnSupportException;
}
