/*
 * Shows four fixed WIFI check texts in order, each for 500 ms, so showText blocks the calling
 * thread for about 2000 ms and leaves the last text on display.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.roo.liboptmize.risksdisplay.RiskController;

import java.util.LinkedList;
import java.util.Queue;

public class WifiTextSource implements TextSource {

    @Override
    public void showText() throws InterruptedException {
        Queue<String> queue = new LinkedList<>();
        queue.add("正在检测WIFI是否已加密");
        queue.add("正在检测WIFI是否为虚假网络");
        queue.add("正在检测WIFI是否遭受ARP攻击");
        queue.add("正在检测WIFI是否遭受SSL攻击");

        for (String item : queue) {
            RiskController.instance.setDisplayText(item);
            Thread.sleep(500);
        }
    }
}
