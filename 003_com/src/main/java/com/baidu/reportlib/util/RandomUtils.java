package com.baidu.reportlib.util;

import java.util.Random;

public final class RandomUtils {

    /**
     * For max <= 1 this returns 1 rather than a value below max.
     */
    public static int randomBelow(int max) {
        if (max <= 1) return 1;
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(max - 1) + 1;
    }
}
