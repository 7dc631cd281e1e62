/*
 * Sets the ScoreView's in-progress scan image and background on the UI thread, using the same
 * three score bands as the finished state but with the scanning images.
 */
package com.baidu.roo.liboptmize.scanscore;

import com.baidu.roo.liboptmize.R;

class ScoreImageRunnable implements Runnable {
    final ScoreView scoreView;
    ScoreImageRunnable(ScoreView scoreView) {
        this.scoreView = scoreView;
    }

    @Override
    public void run() {
        // Read at run time, so a run that was queued behind a score change shows the newer band.
        int score = TotalSocrePresenter.instance.score;

        if (score < 75) {
            scoreView.scanAnim.setImageResource(R.mipmap.bg_scan_red_scanning);
            scoreView.setBackgroundResource(R.mipmap.bg_scan_red_line);
        } else if (score < 95) {
            scoreView.scanAnim.setImageResource(R.mipmap.xuanzhuan_3);
            scoreView.setBackgroundResource(R.mipmap.oval_4);
        } else {
            scoreView.scanAnim.setImageResource(R.mipmap.xuanzhuan);
            scoreView.setBackgroundResource(R.mipmap.oval_3);
        }
    }
}
