/*
 * Stand-in for the TV shield framework's report module (the maker's, not served), which the x49
 * plug-in reaches by reflection to send its alive report (at init and then daily). The real module
 * uploads to the maker's server; this one logs each report and keeps it in memory, in order.
 */
package com.baidu.tvshield.rp;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The report module; one per process.
 */
public final class Report {

    private static final String TAG = "TvshieldReport";
    private static Report instance;

    private final List<String[]> reports = new ArrayList<>();

    private Report() {
    }

    /** The report module. */
    public static synchronized Report getInstance(Context context) {
        if (instance == null) {
            instance = new Report();
        }
        return instance;
    }

    /**
     * Sends an alive report of a plug-in: its short name, package, version and the two event ids
     * it reports under.
     */
    public void i(String module, String pkgName, String version, String eventId, String subEventId) {
        String[] report = {module, pkgName, version, eventId, subEventId};
        synchronized (reports) {
            reports.add(report);
        }
        Log.i(TAG, "alive " + Arrays.toString(report));
    }

    /** The alive reports sent so far, each {module, package, version, event id, sub event id}. */
    public List<String[]> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
