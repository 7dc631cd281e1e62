package com.baidu.roo.liboptmize.fakefixer;

import com.baidu.roo.liboptmize.checkbehavior.RestoreTask;

/**
 * RestoreTask whose hooks do nothing. work() finishes at once, and subclasses add the delays, side
 * effects or messages.
 */
public class FakeFixer extends RestoreTask {

    @Override
    protected void postFinish() {
        // Imitation behavior, do nothing
    }

    @Override
    protected void useDefault() {
        // Imitation behavior, do nothing
    }

    @Override
    protected void postStart() throws InterruptedException {
        // Imitation behavior, do nothing
    }

    @Override
    protected void onCancel() {
        // Imitation behavior, do nothing
    }

    @Override
    protected void work() {
        // Just finish for imitation behavior.
        finish();
    }
}
