/*
 * Applies a new risk count to the result view on the UI thread, together with a new total unless
 * that total is -1.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.View;

class ResultCountUpdater implements Runnable {

    final VirusResultView resultView;
    final int totalCount, riskCount;

    /**
     * Takes the risk count before the total, the reverse of the parameter order in showResult.
     */
    ResultCountUpdater(VirusResultView view, int r, int t) {
        resultView = view;
        riskCount = r;
        totalCount = t;
    }

    @Override
    public void run() {
        resultView.riskCount = riskCount;
        resultView.setVisibility(View.VISIBLE);
        if (totalCount != -1) {
            resultView.totalCountView.setText("" + totalCount);
        }
        resultView.riskCountView.setText("风险项" + resultView.riskCount + "个");
    }
}
