/*
 * Shows one fixed vulnerability scanning text, then blocks the calling thread for 2000 ms.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.roo.liboptmize.risksdisplay.RiskController;

public class VulnTextSource implements TextSource {

    @Override
    public void showText() throws InterruptedException {
        RiskController.instance.setDisplayText("正在检测系统漏洞");
        Thread.sleep(2000);
    }
}
