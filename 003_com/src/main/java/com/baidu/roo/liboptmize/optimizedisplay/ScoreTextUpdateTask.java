/*
 * Runnable that writes a given score into the big score text and reapplies the scanning-state
 * images chosen from the global total score.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

class ScoreTextUpdateTask implements  Runnable{
    final OptimizeView view;
    final int score;

    ScoreTextUpdateTask(OptimizeView view,int score) {
        this.view = view;
        this.score=score;
    }

    @Override
    public void run() {
        // The displayed number comes from the constructor, while the image band comes from
        // TotalSocrePresenter, so the two can disagree. For example, showing 70 with a total of 96
        // still selects the oval_6 set.
        view.bigScore.setText(String.format("%d", score));
        int totalScore = TotalSocrePresenter.instance.score;
        if(totalScore <75){
            view.setBackgroundResource(R.mipmap.bg_scan_red_line);
            view.rotaterView.setImageResource(R.mipmap.bg_scan_red_scanning);
        }else if(totalScore <95){
            view.setBackgroundResource(R.mipmap.big_oval_7);
            view.rotaterView.setImageResource(R.mipmap.big_xuanzhuan_3);
        }else {
            view.setBackgroundResource(R.mipmap.big_oval_6);
            view.rotaterView.setImageResource(R.mipmap.big_xuanzhuan_1);
        }
    }
}
