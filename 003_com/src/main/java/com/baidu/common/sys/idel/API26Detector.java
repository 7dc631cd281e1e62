/*
 * Detects idleness like the CPU-usage detector but measures load by timing a fixed busy loop; a
 * slower loop is taken as a busier device. Every five minutes it times the loop and keeps the
 * fastest time within a twenty-minute window. Once the window has passed, it calls
 * IdleManager.notifyIdle if the new time is within 5% of that fastest time, then starts a new
 * window from that time.
 */
package com.baidu.common.sys.idel;

import com.baidu.common.log.BDLog;

public class API26Detector implements IdleDetector{
    private static final String TAG = "Detector";

    /**
     * Runs about five million XOR steps; counter is never read, so the result is just the elapsed
     * milliseconds.
     */
    private long measureLoopTime() {
        long startTime = System.currentTimeMillis();
        int counter = 0;
        for (int i = 3; i < 10000000; i = i + 2) {
            counter = counter ^ 1;
        }
        long currentTimeCosts = System.currentTimeMillis() - startTime;
        return currentTimeCosts;
    }


    @Override
    public void run(){
        // Starts at Integer.MAX_VALUE ms, so a first measurement below it replaces it.
        long lowestTimeCosts = Integer.MAX_VALUE;
        long startSampleTime = System.currentTimeMillis();
        while (!Thread.interrupted()) {

            try {
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                BDLog.w(TAG, e.toString());
                // Returns on interrupt; the flag stays cleared by the exception.
                return;
            }

            long currentTimeCosts = measureLoopTime();

            BDLog.i(TAG, "currentTimeCosts : " + currentTimeCosts);
            BDLog.i(TAG, "lowestTimeCosts : " + lowestTimeCosts);
            long nowTime = System.currentTimeMillis();
            if(Math.abs(System.currentTimeMillis() - startSampleTime)< 20 * 60 * 1000){
                //20分钟内只记录耗时的最小值
                if(currentTimeCosts < lowestTimeCosts){
                    BDLog.i(TAG, "lowestTimeCosts update to " + currentTimeCosts);
                    lowestTimeCosts = currentTimeCosts;
                }else{
                    BDLog.i(TAG, "it seems busy now, neglect it");
                }
                //重新开始采样
                continue;
            }

            BDLog.i(TAG, "20 minutes passed");

            // E.g. with a fastest time of 200 ms, 210 ms counts as idle and 211 ms as busy.
            if(currentTimeCosts > lowestTimeCosts
                    && currentTimeCosts > (lowestTimeCosts * 1.05)){
                BDLog.i(TAG, "what a pity! it's busing now, neglect it");
                //保留lowestTimeCosts, 重新开始采样
                continue;
            }

            BDLog.i(TAG, "ok , now it's idle");
            IdleManager.notifyIdle();
            lowestTimeCosts = currentTimeCosts;
            startSampleTime = nowTime;
        }
    }
}
