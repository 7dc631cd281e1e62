package com.baidu.security.avp.util;

import c.b.libccb.model.AvpThreatInfo;

import com.baidu.security.avp.api.model.AvpScanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Applies the scan policy to results. Levels: 0 unknown, 1 safe, 2 low risk, 3 high risk,
 * 4 malicious.
 */
public final class ResultFilter {

    private ResultFilter() {
    }

    /**
     * Reports a result below the filter level as safe: a level above 1 but below filterLevel
     * becomes 1. Levels 0 and 1 are left as they are. The result is changed in place.
     */
    public static void filterByLevel(AvpScanResult result, int filterLevel) {
        if (result != null && result.getLevel() > 1 && result.getLevel() < filterLevel) {
            result.setLevel(1);
        }
    }

    /**
     * Applies {@link #filterByLevel(AvpScanResult, int)} to every result and returns them in a new
     * list; null gives an empty list.
     */
    public static List<AvpScanResult> filterByLevel(List<AvpScanResult> results, int filterLevel) {
        List<AvpScanResult> filtered = new ArrayList<>();
        if (results != null) {
            for (AvpScanResult result : results) {
                if (result != null) {
                    filterByLevel(result, filterLevel);
                    filtered.add(result);
                }
            }
        }
        return filtered;
    }

    /**
     * Makes a result consistent with its level: the threat list is never null and holds no null
     * entries, and a result at level 1 or below carries no threats and no stubborn-virus or
     * sample-wanted flag.
     */
    public static void sanitize(AvpScanResult result) {
        if (result == null) {
            return;
        }
        if (result.getThreatInfos() == null) {
            result.setThreatInfos(new ArrayList<AvpThreatInfo>());
        }
        Iterator<AvpThreatInfo> it = result.getThreatInfos().iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }
        if (result.getLevel() <= 1) {
            result.getThreatInfos().clear();
            result.setStubbornVirus(false);
            result.setSampleWanted(false);
        }
    }

    /**
     * Applies {@link #sanitize(AvpScanResult)} to every result.
     */
    public static void sanitize(List<AvpScanResult> results) {
        if (results != null) {
            for (AvpScanResult result : results) {
                sanitize(result);
            }
        }
    }
}
