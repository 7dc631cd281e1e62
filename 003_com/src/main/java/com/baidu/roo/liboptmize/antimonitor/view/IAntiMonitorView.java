/*
 * Listener for progress of each check: error codes, start and finish by check id, and a map of
 * results.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

import java.util.Map;

public interface IAntiMonitorView {

    void onError(int checkId, int errorCode);

    /**
     * 检测开始
     */
    void start(int checkId);

    /**
     * 检测完毕
     */
    void finish(int checkId, boolean result);

    /**
     * 检测结果
     */
    void checkOfResult(Map<Integer, Object> result);
}
