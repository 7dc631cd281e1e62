/*
 * Runnable that calls FileCache.loadCache with the stored flag, so loading runs on the new thread
 * that setEnabled starts.
 */
package com.baidu.reportlib.cache;

final class CacheLoadTask implements Runnable {
    final FileCache owner;
    final boolean delay;

    CacheLoadTask(FileCache cache, boolean shouldDelay) {
        owner = cache;
        delay = shouldDelay;
    }

    @Override
    public final void run() {
        owner.loadCache(delay);
    }
}
