/*
 * Runnable that sets the scanning-state background and rotating image of an OptimizeView from the
 * global total score.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

class ScanningStateApplier implements  Runnable{
    final OptimizeView view;

    ScanningStateApplier(OptimizeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        int score = TotalSocrePresenter.instance.score;
        // Same bands as the completed state (below 75, 75 to 94, 95 and up), but with scanning
        // images; for example, 95 skips both tests and uses the oval_6 set.
        if(score<75){
            view.setBackgroundResource(R.mipmap.bg_scan_red_line);
            view.rotaterView.setImageResource(R.mipmap.bg_scan_red_scanning);
        }else if(score<95){
            view.setBackgroundResource(R.mipmap.big_oval_7);
            view.rotaterView.setImageResource(R.mipmap.big_xuanzhuan_3);
        }else {
            view.setBackgroundResource(R.mipmap.big_oval_6);
            view.rotaterView.setImageResource(R.mipmap.big_xuanzhuan_1);
        }
    }
}
