/*
 * Shows one fixed scanning text, then blocks the calling thread for 2000 ms.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.roo.liboptmize.risksdisplay.RiskController;

public class MemoryTextSource implements TextSource {

    @Override
    public void showText() throws InterruptedException {
        RiskController.instance.setDisplayText("正在扫描后台应用");
        Thread.sleep(2000);
    }
}
