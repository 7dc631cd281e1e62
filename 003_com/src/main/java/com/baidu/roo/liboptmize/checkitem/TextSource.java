/*
 * A contract for a blocking text sequence that a check item plays while it scans.
 */
package com.baidu.roo.liboptmize.checkitem;

public interface TextSource {
    // 这个方法会导致线程阻塞，所以不能在UI线程中调用
    void showText() throws InterruptedException ;
}
