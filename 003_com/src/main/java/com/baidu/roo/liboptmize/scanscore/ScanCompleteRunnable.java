/*
 * Ends the scan display on the UI thread by stopping any running scan animation on the ScoreView,
 * then swapping its image and background for the finished look picked from the shared score.
 */
package com.baidu.roo.liboptmize.scanscore;

import com.baidu.roo.liboptmize.R;

class ScanCompleteRunnable implements Runnable {
    final ScoreView scoreView;
    ScanCompleteRunnable(ScoreView scoreView) {
        this.scoreView = scoreView;
    }

    @Override
    public void run() {
        if (scoreView.scanAnim.getAnimation() != null) {
            scoreView.scanAnim.clearAnimation();
        }
        int score = TotalSocrePresenter.instance.score;

        // The three bands are below 75, 75 to 94 (80 lands here), and 95 or more. The score is
        // read when this runs, not when it was posted.
        if (score < 75) {
            scoreView.scanAnim.setImageResource(R.mipmap.bg_scan_red_complete);
            scoreView.setBackgroundResource(R.mipmap.bg_scan_red_line);
        } else if (score < 95) {
            scoreView.setBackgroundResource(R.mipmap.oval_4);
            scoreView.scanAnim.setImageResource(R.mipmap.xuanzhuan_4);
        } else {
            scoreView.setBackgroundResource(R.mipmap.oval_3);
            scoreView.scanAnim.setImageResource(R.mipmap.xuanzhuan_2);
        }
    }
}
