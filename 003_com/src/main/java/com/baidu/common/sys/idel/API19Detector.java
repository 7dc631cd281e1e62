/*
 * Polls CPU usage every five minutes on the calling thread and reports idleness through
 * IdleManager.notifyIdle. During the first twenty minutes of a window it only records the lowest
 * usage seen. After that, a sample below that minimum or within 5% of it triggers a notification
 * and opens a new window seeded with that sample. The loop ends when the thread is interrupted.
 */
package com.baidu.common.sys.idel;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.CpuInfo;

public class API19Detector implements IdleDetector {
    private static final String TAG = "Detector";


    @Override
    public void run() {
        // 101 starts above any 0–100 percentage, so a first sample in that range becomes the
        // minimum.
        int lowestCpuUsage = 101;
        //第一次调用的结果丢弃
        CpuInfo.getCpuUsage();
        long startSampleTime = System.currentTimeMillis();
        while (!Thread.interrupted()) {

            try {
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                BDLog.w(TAG, e.toString());
                // Restores the interrupt flag that the exception cleared before leaving the loop.
                Thread.currentThread().interrupt();
                break;
            }

            int currentCpuUsage = CpuInfo.getCpuUsage();
            BDLog.i(TAG, "currentCpuUsage : " + currentCpuUsage);
            BDLog.i(TAG, "lowestCpuUsage : " + lowestCpuUsage);
            long nowTime = System.currentTimeMillis();
            if(Math.abs(System.currentTimeMillis() - startSampleTime)< 20 * 60 * 1000){
                //20分钟内只记录CPU使用率的最小值
                if(currentCpuUsage < lowestCpuUsage){
                    BDLog.i(TAG, "lowestCpuUsage update to " + currentCpuUsage);
                    lowestCpuUsage = currentCpuUsage;
                }else{
                    BDLog.i(TAG, "it seems busy now, neglect it");
                }
                //重新开始采样
                continue;
            }


            BDLog.i(TAG, "20 minutes passed");
            // E.g. with a minimum of 20, a sample of 21 passes because 21 is not above 21.0, while
            // 22 counts as busy and the minimum is kept.
            if(currentCpuUsage > lowestCpuUsage
                && currentCpuUsage > (lowestCpuUsage * 1.05)){
                BDLog.i(TAG, "what a pity! it's busing now, neglect it");
                //保留lowestCpuUsage, 重新开始采样
                continue;
            }

            BDLog.i(TAG, "ok , now it's idle");
            IdleManager.notifyIdle();

            lowestCpuUsage = currentCpuUsage;
            startSampleTime = nowTime;
        }
    }
}
