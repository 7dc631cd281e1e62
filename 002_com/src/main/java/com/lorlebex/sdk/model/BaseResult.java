package com.lorlebex.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a cloud scan returns: one result per app judged.
 */
public class BaseResult {

    private List<AppScanResult> results = new ArrayList<AppScanResult>();

    /**
     * The results in the order the scan produced them; never null.
     */
    public List<AppScanResult> getResults() {
        return results;
    }

    public void setResults(List<AppScanResult> results) {
        this.results = results == null ? new ArrayList<AppScanResult>() : results;
    }
}
