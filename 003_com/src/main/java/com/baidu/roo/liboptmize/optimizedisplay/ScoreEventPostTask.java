/*
 * Runnable that shows the given score text plus an event's score, then posts a PageEvent carrying
 * the global total score on the default EventBus.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

import org.greenrobot.eventbus.EventBus;

class ScoreEventPostTask implements  Runnable{
    final FixEvent event;
    final OptimizeView view;
    final String scoreText;

    ScoreEventPostTask(OptimizeView view,String t,FixEvent event) {
        this.view = view;
        this.scoreText=t;
        this.event=event;
    }

    @Override
    public void run() {
        // scoreText must be a plain decimal integer, or parseInt throws NumberFormatException. For
        // example, "80" with event.score 5 displays 85.
        int scoreNew = Integer.parseInt(scoreText);
        scoreNew += event.score;
        view.bigScore.setText(String.format("%d", scoreNew));
        EventBus.getDefault().post(new OptimizeActivity.PageEvent(TotalSocrePresenter.instance.score));
    }
}
