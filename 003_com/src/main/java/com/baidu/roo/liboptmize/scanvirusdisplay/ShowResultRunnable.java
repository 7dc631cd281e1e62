/*
 * Switches the virus screen to its no-virus panel on the UI thread, hiding the result list and
 * moving focus to the finish button.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay;

import android.view.View;

import com.baidu.roo.liboptmize.R;

class ShowResultRunnable implements Runnable {
    final ScanVirusActivity activity;
    ShowResultRunnable(ScanVirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resultView.setVisibility(View.GONE);
        activity.noVirusView.setVisibility(View.VISIBLE);
        activity.noVirusView.findViewById(R.id.bt_finish_scan).requestFocus();
    }
}
