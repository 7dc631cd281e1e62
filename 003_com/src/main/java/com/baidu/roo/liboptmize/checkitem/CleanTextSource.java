/*
 * Shows one fixed scanning text, then blocks the calling thread for 1500 ms.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.roo.liboptmize.risksdisplay.RiskController;

public class CleanTextSource implements TextSource {

    @Override
    public void showText() throws InterruptedException {
        RiskController.instance.setDisplayText("正在扫描系统垃圾");
        Thread.sleep(1500);
    }
}
