/*
 * Stand-in for the maker's image-recognition SDK (com.baidu.recimage): the timer of the looks
 * contest request, read by the Cast app for its reports.
 */
package com.baidu.recimage;

/**
 * The looks contest request.
 */
public final class RaceCompetingTask {

    /** When the last looks contest request started (ms since the epoch). */
    public static volatile long startTime;

    private RaceCompetingTask() {
    }
}
