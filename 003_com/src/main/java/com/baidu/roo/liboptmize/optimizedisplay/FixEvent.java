/*
 * A fix-progress event with a type and, for score updates, a score; the int constructor always
 * builds a scoreup event.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

public class FixEvent {

    enum eventType{
        start,
        finish,
        scoreup,
    };

    public eventType type;
    public int score;
    public FixEvent(int score){
        this.type = eventType.scoreup;
        this.score = score;
    }

    public FixEvent(eventType t){
        this.type = t;
    }
}
