/*
 * Builds threads whose names join a fixed prefix, " : " and a per-factory counter, so threads from
 * one pool can be told apart.
 */
package com.baidu.roosdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    AtomicInteger counter = new AtomicInteger();

    NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = new Thread(runnable);
        // The counter starts at 0, so ThreadManager's pool names its threads "roo_tv_sdk : 0",
        // "roo_tv_sdk : 1" and so on.
        t.setName(namePrefix
                + " : "
                + counter.getAndIncrement());
        return t;
    }
}
