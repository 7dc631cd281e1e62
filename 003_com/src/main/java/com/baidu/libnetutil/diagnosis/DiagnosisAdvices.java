/*
 * Maps each diagnosis bit to one advice line, then turns a state code into the advice lines for
 * every bit whose result failed.
 */
package com.baidu.libnetutil.diagnosis;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class DiagnosisAdvices {

    private static Map<Integer, String> advices = new HashMap<>();

    static {
        // Starting at 0x1 and shifting left five times gives the keys 0x1 to 0x20, one per check
        // bit.
        int key = 0x1;
        advices.put(key, "• 请连接WIFI或有线网络");
        key <<= 1;
        advices.put(key, "• 建议重启路由器或更改路由器设置");
        key <<= 1;
        advices.put(key, "• 建议挪近路由器或重启路由器");
        key <<= 1;
        advices.put(key, "• 建议优化WIFI信道");
        key <<= 1;
        advices.put(key, "• 建议修改DNS配置");
        key <<= 1;
        advices.put(key, "• 建议避免电视支付并关闭摄像头、麦克风");
    }

    private DiagnosisAdvices() {
    }

    public static Set<String> isSafe(DiagnosisStateCode diagnosisStateCode) {
        Set<String> diagnosisResultSet = new LinkedHashSet<>();
        Map<Integer, String> advicesMap = DiagnosisAdvices.advices;
        // Visits the same six bits in order, and LinkedHashSet keeps that order. If 0x1 and 0x10
        // fail, the result is the connect line and then the DNS line, each ending in a newline.
        for (int i = 0x1; i < 0x40; i <<= 1) {
            if (!diagnosisStateCode.getLogicalResult(i)) {
                String str = advicesMap.get(i);
                diagnosisResultSet.add(str + "\n");
            }
        }
        return diagnosisResultSet;
    }
}
