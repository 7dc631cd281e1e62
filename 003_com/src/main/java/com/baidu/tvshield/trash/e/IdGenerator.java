package com.baidu.tvshield.trash.e;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids of trash items, unique within the process.
 */
public final class IdGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private IdGenerator() {
    }

    /**
     * Returns the next id, starting at 1.
     */
    public static int next() {
        return NEXT.getAndIncrement();
    }
}
