/*
 * Runs the given Runnable once when the thread is started.
 */
package com.baidu.tvsafe;

final class RunnableThread extends Thread {

    final Runnable target;

    RunnableThread(Runnable target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.run();
    }
}
