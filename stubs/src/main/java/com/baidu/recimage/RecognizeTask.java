/*
 * Stand-in for the maker's image-recognition SDK (com.baidu.recimage): the timer of the face
 * recognition request, read by the Cast app for its reports.
 */
package com.baidu.recimage;

/**
 * The face recognition request.
 */
public final class RecognizeTask {

    /** When the last recognition request started (ms since the epoch). */
    public static volatile long startTime;

    private RecognizeTask() {
    }
}
