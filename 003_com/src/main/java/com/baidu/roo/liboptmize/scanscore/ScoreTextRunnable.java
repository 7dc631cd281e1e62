/*
 * Writes a score captured at post time into the ScoreView's total text, so later score changes
 * don't alter it.
 */
package com.baidu.roo.liboptmize.scanscore;

class ScoreTextRunnable implements Runnable {
    final ScoreView scoreView;
    final int score;
    ScoreTextRunnable(ScoreView scoreView, int score) {
        this.scoreView = scoreView;
        this.score = score;
    }

    @Override
    public void run() {
        scoreView.totalScore.setText(String.format("%d", score));
    }
}
