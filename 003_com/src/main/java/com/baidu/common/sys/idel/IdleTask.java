/*
 * Runnable wrapper that runs IdleManager's shared detector on a pool thread until interrupted.
 */
package com.baidu.common.sys.idel;

final class IdleTask implements Runnable {
    @Override
    public void run() {
        IdleManager.detector.run();
    }
}
