/*
 * Creates the threads for the upload timer's scheduler. Threads join the security manager's group
 * when one is installed, or else the creating thread's group. Each new thread is forced to be
 * non-daemon and normal priority.
 */
package com.baidu.xray.agent.upload;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HarvestThreadFactory implements ThreadFactory {

    final AtomicInteger threadCounter;

    final ThreadGroup threadGroup;

    final String namePrefix;

    public HarvestThreadFactory(final String threadPoolName) {
        threadCounter = new AtomicInteger(1);
        SecurityManager s = System.getSecurityManager();
        threadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
        namePrefix = "QAPM_" + threadPoolName + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // Stack size 0 leaves the choice to the platform. getAndIncrement numbers threads from 1,
        // so "HarvestTimer" gives names ending in HarvestTimer-1, HarvestTimer-2 and so on.
        Thread t = new Thread(threadGroup, r,
                (namePrefix + threadCounter.getAndIncrement()), 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
