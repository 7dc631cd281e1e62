/*
 * The contract the presenter drives during a scan. SCAN_TIMEOUT_MIL is in milliseconds and serves
 * as both the delay and the threshold of each timeout check.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import com.baidu.roo.liboptmize.scanvirusdisplay.ScaningItemBean;

public interface IVirusScaningView {
    int SCAN_TIMEOUT_KEY = 0x1;
    int NO_NETWORK_KEY = 0x2;
    int SCAN_TIMEOUT_MIL = 15000;

    void showScaningView();
    void updateScanItem(ScaningItemBean scaningItemBean);
    void onError(int flag, String errmsg);
    void dismissScaningView();
}
