/*
 * Two no-argument callbacks, onStart and onStop, returning nothing.
 */
package com.baidu.reportlib.sender;

public interface ReportLifecycle {

    void onStart();

    void onStop();
}
