/*
 * Holds two static lookup tables, filled once when the class loads, that turn scan data into
 * Chinese display text: risk category keys to risk descriptions, and numeric risk levels to level
 * labels. Both getters return the shared maps themselves, so every instance sees the same entries.
 */
package com.baidu.libavp.ui.data;

import java.util.HashMap;
import java.util.Map;

public class RiskResultChange {

    private static Map<String, String> riskDescMap = new HashMap();

    private static Map<Integer, String> riskLevelMap;

    static {
        riskDescMap.put("Privacy", "隐私窃取");
        riskDescMap.put("Payment", "恶意扣费");
        riskDescMap.put("Remote", "远程控制");
        riskDescMap.put("Spread", "恶意传播");
        riskDescMap.put("Expense", "资源消耗");
        riskDescMap.put("System", "系统破坏");
        riskDescMap.put("Fraud", "诱骗欺诈");
        riskDescMap.put("Rogue", "流氓行为");

        riskLevelMap = new HashMap();
        // Only levels 2, 3 and 4 have labels; looking up any other level returns null.
        riskLevelMap.put(2, "低风险");
        riskLevelMap.put(3, "高风险");
        riskLevelMap.put(4, "恶意应用");
    }

    public Map<String, String> getRiskDescMap() {
        return riskDescMap;
    }

    public Map<Integer, String> getRiskLevelMap() {
        return riskLevelMap;
    }
}
