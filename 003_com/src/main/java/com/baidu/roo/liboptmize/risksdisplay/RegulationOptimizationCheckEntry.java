package com.baidu.roo.liboptmize.risksdisplay;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.common.AppCtxHolder;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

/**
 * A scan check that flags a risk when the last one-key optimization time, stored in the
 * "regulation" preferences, is more than 24 hours old.
 */
public class RegulationOptimizationCheckEntry extends ScanTask {
    public static final String LAST_SCAN = "last_scan";

    @Override
    public void work() {
        SharedPreferences preferences = AppCtxHolder.getContext().getSharedPreferences("regulation",
                Context.MODE_PRIVATE);
        // With no stored time, the default of 0 makes the gap huge, so a device that has never
        // saved this value is always flagged.
        long oldTime = preferences.getLong(LAST_SCAN, 0);
        long current = System.currentTimeMillis();
        // 24 × 3600 × 1000 = 86,400,000 ms. A gap of 90,000,000 ms triggers a risk with level 3,
        // and finish runs either way.
        if (current - oldTime > 24 * 3600 * 1000) {
            riskTitle = "超过24小时未进行过一键优化";
            risk(3);
        }
        finish();
    }

    @Override
    protected void useDefault() {

    }

    @Override
    protected void postStart() throws InterruptedException {

    }

    @Override
    protected void postFinish() {

    }

    @Override
    public void onCancel() {

    }
}
