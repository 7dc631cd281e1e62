/*
 * Receives the final scan outcome: the app count, the risk count as the presenter counts it, and
 * all results.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import com.baidu.libavp.AvpScanResult;

import java.util.List;

public interface IVirusScannedView {
    void showScannedResult(int total, int dangerous,List<AvpScanResult> scanResults);
}
