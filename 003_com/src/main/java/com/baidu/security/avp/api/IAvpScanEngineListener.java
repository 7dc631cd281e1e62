package com.baidu.security.avp.api;

import com.baidu.security.avp.api.model.AvpScanResult;

import java.util.List;

/**
 * Events of one scan task, in the order they are sent.
 */
public interface IAvpScanEngineListener {

    /**
     * The scan has started; taskId identifies it for cancel.
     */
    void onAvpStart(String taskId);

    /**
     * One result is ready.
     *
     * @param current index of this result, from 0
     * @param total   index of the last result, that is the file count minus one
     * @param result  the result
     */
    void onAvpProgress(int current, int total, AvpScanResult result);

    /**
     * All results of the scan; not sent for a cancelled scan.
     */
    void onAvpFinish(List<AvpScanResult> results);

    /**
     * The scan was cancelled; onAvpEnd follows.
     */
    void onAvpCancel();

    /**
     * The scan is over, after onAvpFinish or onAvpCancel.
     */
    void onAvpEnd();
}
