/*
 * Applies a reported patch size on the UI thread: a size of zero hides the ll_karma row, and any
 * other size shows it and starts a Karma update check.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import com.baidu.libkarma.KarmaUtil;
import com.baidu.roo.liboptmize.R;

class KarmaUiRunnable implements Runnable {
    final KarmaPatchSizeCallback outer;
    final long size;

    KarmaUiRunnable(KarmaPatchSizeCallback outer, long size) {
        this.outer = outer;
        this.size = size;
    }

    @Override
    public void run() {
        // Visibility 8 is View.GONE and 0 is View.VISIBLE.
        if (size == 0) {
            this.outer.activity.findViewById(R.id.ll_karma).setVisibility(8);
        } else {
            this.outer.activity.findViewById(R.id.ll_karma).setVisibility(0);
            KarmaUtil.checkKarmaUpdateRun(this.outer.activity, true);
        }
    }
}
