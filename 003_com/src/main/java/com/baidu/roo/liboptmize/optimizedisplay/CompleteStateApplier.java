/*
 * Runnable that picks the completed-state background and rotating image of an OptimizeView from
 * the global total score, using three score bands.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

class CompleteStateApplier implements  Runnable{
    final OptimizeView view;

    CompleteStateApplier(OptimizeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        int score = TotalSocrePresenter.instance.score;
        // Below 75 uses the red set, 75 to 94 the oval_7 set, and 95 or more the oval_6 set; for
        // example, 80 fails the first test and passes score<95.
        if(score<75){
            view.setBackgroundResource(R.mipmap.bg_scan_red_line);
            view.rotaterView.setImageResource(R.mipmap.bg_scan_red_complete);
        }else if(score<95){
            view.setBackgroundResource(R.mipmap.big_oval_7);
            view.rotaterView.setImageResource(R.mipmap.big_xuanzhuan_4);
        }else {
            view.setBackgroundResource(R.mipmap.big_oval_6);
            view.rotaterView.setImageResource(R.mipmap.big_xuanzhuan_2);
        }
    }
}
