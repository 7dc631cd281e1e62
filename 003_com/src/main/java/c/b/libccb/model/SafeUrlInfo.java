/*
 * Describes a checked URL with a description and a safety level, running from 1 for the cleanest
 * to 6 for malicious.
 */
package c.b.libccb.model;

import java.io.Serializable;

public class SafeUrlInfo implements Serializable{

    public static final int LEVEL_TOP_SAFE = 1; // 纯净
    public static final int LEVEL_SAFE = 2; // 安全
    public static final int LEVEL_NORMAL = 3; // 普通
    public static final int LEVEL_LOW_RISK = 4; // 低风险
    public static final int LEVEL_HIGH_RISK = 5; // 高风险
    public static final int LEVEL_MALICIOUS = 6; // 恶意

    public String url;
    public int safeLevel;
    public String desc;

    /**
     * Levels 4, 5 and 6 count as risky, and levels 1 and 2 count as safe. Level 3 and any value
     * outside 1 to 6 are neither, so both methods return false for them.
     */
    public boolean isRisky(){
        return safeLevel == LEVEL_HIGH_RISK || safeLevel == LEVEL_LOW_RISK || safeLevel == LEVEL_MALICIOUS;
    }

    public boolean isSafe(){
        return safeLevel == LEVEL_TOP_SAFE || safeLevel == LEVEL_SAFE;
    }

    @Override
    public String toString() {
        return "url : " + url +",safeLevel : " + safeLevel + ",desc : " + desc;
    }


}
