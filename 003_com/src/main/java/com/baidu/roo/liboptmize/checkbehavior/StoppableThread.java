package com.baidu.roo.liboptmize.checkbehavior;

/**
 * Thread with a cancel flag that subclasses poll to stop work.
 */
public class StoppableThread extends Thread {
    protected boolean canceled = false;

    public void cancel() {
        canceled = true;
    }
}
