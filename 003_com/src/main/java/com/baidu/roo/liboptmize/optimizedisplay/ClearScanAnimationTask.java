/*
 * Runnable that stops the rotating scan image of an OptimizeView, clearing its animation only when
 * one is attached.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

class ClearScanAnimationTask implements  Runnable{
    final OptimizeView view;

    ClearScanAnimationTask(OptimizeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if(view.rotaterView.getAnimation()!=null){
            view.rotaterView.clearAnimation();
        }
    }
}
