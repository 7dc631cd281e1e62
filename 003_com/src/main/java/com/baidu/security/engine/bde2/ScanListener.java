package com.baidu.security.engine.bde2;

import com.baidu.security.engine.result.ScanResult;

import java.util.List;

public interface ScanListener {
    /**
     * 扫描器开始
     */
    void onScanStart();

    /**
     * 扫描器正常终止
     */
    void onScanFinished();

    /**
     * 扫描器异常终止
     */
    void onScanStopped();

    /**
     * 扫描结果
     *
     * @param results 结果
     */
    void onScanResult(List<ScanResult> results);

}
