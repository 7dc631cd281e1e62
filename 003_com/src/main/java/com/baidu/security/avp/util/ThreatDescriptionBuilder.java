package com.baidu.security.avp.util;

import android.content.Context;
import android.text.TextUtils;

import c.b.libccb.model.AvpThreatInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the readable description of a threat from its risk tags, rating and behaviours, as
 * "该应用具有<risks>风险，<behaviours>，<name>" (or "该应用为<rating>" when it has no risk tag).
 * Parts are separated by full-width commas: the first part alone reads as a summary, and the
 * threat name comes last, so a reader can drop it by cutting at the last comma.
 */
public final class ThreatDescriptionBuilder {

    private static final Map<String, String> RISKS = new HashMap<>();
    private static final String[] RATINGS = {"未知", "安全", "低风险", "高风险", "恶意应用"};

    static {
        RISKS.put("Privacy", "隐私窃取");
        RISKS.put("Payment", "恶意扣费");
        RISKS.put("Remote", "远程控制");
        RISKS.put("Spread", "恶意传播");
        RISKS.put("Expense", "资源消耗");
        RISKS.put("System", "系统破坏");
        RISKS.put("Fraud", "诱骗欺诈");
        RISKS.put("Rogue", "流氓行为");
    }

    private ThreatDescriptionBuilder() {
    }

    /**
     * Returns the description of one threat; never null.
     */
    public static String buildDescription(Context context, AvpThreatInfo info) {
        if (info == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String risks = join(info.getRisks(), true);
        if (!TextUtils.isEmpty(risks)) {
            sb.append("该应用具有").append(risks).append("风险");
        } else {
            int rating = info.getRating();
            sb.append("该应用为").append(rating >= 0 && rating < RATINGS.length ? RATINGS[rating] : RATINGS[0]);
        }
        String behaviors = join(info.getBehaviors(), false);
        if (!TextUtils.isEmpty(behaviors)) {
            sb.append("，").append(behaviors);
        }
        if (!TextUtils.isEmpty(info.getName())) {
            sb.append("，").append(info.getName());
        }
        return sb.toString();
    }

    private static String join(List<String> items, boolean translate) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            String text = translate && RISKS.containsKey(item) ? RISKS.get(item) : item;
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(text);
        }
        return sb.toString();
    }
}
