/*
 * Receives scan progress text and the signal that the display chain has ended.
 */
package com.baidu.roo.liboptmize.checkbehavior;

public interface DisplayCallback {


    /**
     * @param message 正在扫描的信息
     */
    void onMessage(String message);

    void endDisplay();
}
