/*
 * Receives a patch size from KarmaUtil and passes it to KarmaUiRunnable through runOnUiThread, so
 * the view work runs on the activity's UI thread.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import com.baidu.libkarma.KarmaUtil;

class KarmaPatchSizeCallback implements KarmaUtil.KarmaPatchSizeCallBack {
    final EvaluateActivity activity;

    KarmaPatchSizeCallback(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void patchSize(long size) {
        this.activity.runOnUiThread(new KarmaUiRunnable(this, size));
    }
}
