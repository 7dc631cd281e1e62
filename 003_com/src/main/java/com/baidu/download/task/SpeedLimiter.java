/*
 * Measures download speed from the byte counts that DownloadWorker.updateProgress feeds to
 * setCompletedCount, and reacts on two clocks. Every 2 s or more, a heartbeat speed goes to
 * TaskManager.setEnabled. Every 10 s or more, a sample speed either adjusts the sleep value or
 * picks a thread count, which is sent to the listener's setSpeedLimit. The sleep value is read
 * back through getTotalBytes.
 */
package com.baidu.download.task;

import com.baidu.download.core.ByteCounter;
import com.baidu.download.core.ProgressListener;
import com.baidu.download.common.Logger;

public class SpeedLimiter implements ByteCounter {

    private int sampleBytes = 0;//采样内已完成大小
    private int heartbeatBytes = 0;
    private long sampleStartTime = 0;
    private long heartbeatTime = 0;
    private long sleepTime = 0;
    private final int maxThreads;
    private final int limit;//KB/s,限速值
    private final ProgressListener listener;

    SpeedLimiter(ProgressListener target, int maxThreads, int expect) {
        this.listener = target;
        this.limit = expect;//KB/s
        this.maxThreads = maxThreads;
    }

    private void onHeartbeat(int speed) {//判断给定速度，决定是否要暂停
        Logger.verbose("speed heartbeat:%d", speed);
        // True at or below 64 KB/s.
        boolean status = speed <= 64;
        TaskManager.setEnabled(status);
    }

    private int threadsForSize(int size) {//根据速度值选择线程数
        // For example, 700 KB/s gives 3 threads; anything above 3072 gives maxThreads.
        return size <= 256 ? 1
             : size <= 512 ? 2
             : size <= 1024 ? 3
             : size <= 2048 ? 4
             : size <= 3072 ? 5
             : maxThreads;
    }

    private void adjustSleep(int speed) {
        // With a limit set, size stays 1, so each sample asks the listener for a single thread.
        int size = 1; //线程数
        if (limit <= 0) {
            // With no limit, the thread count comes from the speed and the sleep value is left
            // untouched.
            size = threadsForSize(speed);
        } else if (speed <= 0) {
            sleepTime = 0;
        } else {
            long time = sleepTime; //休眠时间
            if (limit < speed) { //如果限制速度低于当前速度，则控制当前线程稍微暂停一下，下载慢些
                // For example, limit 100 and speed 300 give a ratio of 3 > 1, so 15 is added;
                // speed 150 gives a ratio of 1 and adds 3.
                int diff = (speed / limit) > 1 ? (int) (speed * 1f / limit * 5) : 3;
                time += diff;
            } else if (limit > speed) {//如果限制速度高于当前速度，则减少休眠时间，下载快些
                // For example, limit 100 and speed 40 give a ratio of 2, so 5 is removed; speed 80
                // gives a ratio of 1 and (100-80)/10 = 2, so 2 is removed; speed 95 removes 0.
                int v = (limit / speed) > 1 ? (int) (limit * 1f / speed * 2) : ((limit - speed) / 10 <= 1 ? 0 : 2);
                time -= v;
                // The sleep time never goes negative. An adjustment that would make it negative
                // stops at zero.
                if (time < 0) {
                    time = 0;
                }
            }
            if (time != sleepTime) {
                sleepTime = time;
            }
        }

        Logger.verbose("speed:sleep=%d,limit=%d,speed=%d,size=%d", sleepTime, limit, speed, size);
        if (listener != null) {
            listener.setSpeedLimit(size);
        }
    }

    @Override
    public long getTotalBytes() {
        return this.sleepTime;
    }

    @Override
    public void setCompletedCount(int completedSize) {
        long sampleDura = System.currentTimeMillis() - sampleStartTime;//采样持续时间
        long heartBeatDura = System.currentTimeMillis() - heartbeatTime;//心跳频率
        // The first call only starts both clocks; its bytes are not counted.
        if (sampleStartTime == 0) {//是首次
            sampleStartTime = System.currentTimeMillis();
            heartbeatTime = sampleStartTime;
        } else if (heartBeatDura >= 2000) { //心跳包，以确定下载状态
            this.heartbeatTime = System.currentTimeMillis();
            this.heartbeatBytes = (int) (this.heartbeatBytes + completedSize);
            this.sampleBytes = (int) (sampleBytes + completedSize);
            // Bytes per ms divided by 1.024 gives KB/s; for example, 204800 bytes over 2000 ms
            // gives 100.
            this.onHeartbeat((int) (this.heartbeatBytes * 1d / 1.024 / heartBeatDura)); //转限速单位KB/s
            this.heartbeatBytes = 0;
        } else if (sampleDura >= 10000) {//如果采样时间超过10秒，则计算速度
            this.sampleStartTime = System.currentTimeMillis();
            this.sampleBytes = (int) (sampleBytes + completedSize);
            this.heartbeatBytes = (int) (heartbeatBytes + completedSize);
            this.adjustSleep((int) (sampleBytes * 1d / 1.024 / sampleDura));//转限速单位KB/s
            this.sampleBytes = 0;
        } else {//累加
            this.sampleBytes = (int) (sampleBytes + completedSize);
            this.heartbeatBytes = (int) (heartbeatBytes + completedSize);
        }
    }
}
