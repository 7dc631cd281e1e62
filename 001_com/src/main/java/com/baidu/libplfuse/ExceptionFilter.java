package com.baidu.libplfuse;

/**
 * Crashes that do not count towards a plug-in's fuse.
 */
public final class ExceptionFilter {

    private ExceptionFilter() {
    }

    /**
     * False for every crash: no kind of crash is known to be exempt, so each one that names the
     * plug-in counts.
     */
    public static boolean shouldIgnore(Throwable throwable) {
        return false;
    }
}
