package com.baidu.roo.liboptmize.optimizedisplay;

/**
 * Events the controller sends to the optimisation screen.
 */
public interface OptimizeStatusCallback {
    void onOptimizeStart();

    /**
     * dur is passed on as a PageEvent score.
     */
    void onOptimizeFinish(int dur);

    void onOptimizeCancel();

    void onTrashAchieve(String trashName);

    void onMemoryAchieve(String memoryName);

    void onVulnAchieve(String vulnName);

}
