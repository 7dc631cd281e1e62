/*
 * Shows one fixed DNS scanning text, then blocks the calling thread for 2000 ms.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.roo.liboptmize.risksdisplay.RiskController;

public class TransferTextSource implements TextSource {

    @Override
    public void showText() throws InterruptedException {
        RiskController.instance.setDisplayText("正在检测DNS状态");
        Thread.sleep(2000);
    }
}
