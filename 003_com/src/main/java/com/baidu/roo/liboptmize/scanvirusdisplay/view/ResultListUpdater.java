/*
 * Hands the scan results to VirusResultView.addRiskItems on the UI thread, where the risk rows are
 * built.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import java.util.List;

class ResultListUpdater implements Runnable {

    final VirusResultView resultView;
    final List results;

    ResultListUpdater(VirusResultView view, List r) {
        resultView = view;
        results = r;
    }

    @Override
    public void run() {
        resultView.addRiskItems(results);
    }
}
