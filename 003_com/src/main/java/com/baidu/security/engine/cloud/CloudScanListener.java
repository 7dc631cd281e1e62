package com.baidu.security.engine.cloud;

import com.baidu.security.engine.cloud.result.CloudScanResult;

import java.util.List;

/**
 * Events of one cloud scan task.
 */
public interface CloudScanListener {

    /**
     * The cloud scan has started.
     */
    void onCloudStart();

    /**
     * One result per scanned path, in path order; level 0 means the cloud could not judge it.
     */
    void onCloudFinish(List<CloudScanResult> results);

    /**
     * The cloud scan stopped on an error; no results follow.
     */
    void onCloudFail();

    /**
     * The cloud scan was cancelled; no results follow.
     */
    void onCloudCancel();
}
