package com.baidu.roo.liboptmize.optimizedisplay;

/**
 * Events the controller sends to the optimisation screen.
 */
public interface OptimizeStatusCallback {
    void onOptimizeStart();

    /**
     * score, the total score after the run, is passed on as a PageEvent.
     */
    void onOptimizeFinish(int score);

    void onOptimizeCancel();

    void onTrashAchieve(String trashName);

    void onMemoryAchieve(String memoryName);

    void onVulnAchieve(String vulnName);

}
