package com.baidu.roosdk.utils.connectionclass;

/**
 * Enum for the quality of connection.
 */
public enum ConnectionQuality {
    /**
     * UNKNOWN is listed last, so it follows EXCELLENT in ordinal order; ordinal comparisons must
     * treat it separately.
     */
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
