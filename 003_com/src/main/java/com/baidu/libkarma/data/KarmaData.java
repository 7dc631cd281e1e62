/*
 * Merges patch lists and counts from every KarmaPatchData source in patchDataList. Lists are
 * joined in registration order and counts are summed. The static block registers
 * KarmaPatchInfoData as the single source, and the private constructor keeps the class
 * static-only.
 */
package com.baidu.libkarma.data;

import android.content.Context;

import com.baidu.libkarma.model.SumPatchInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 获取修复补丁信息数据类，同时获取补丁修复日期
 * 添加新补丁在patchDataList=>LinkedList<KarmaPatchData>中添加
 */
public final class KarmaData {
    public static final String TAG = "KarmaData";

    // 获取某一类的补丁列表
    private static List<KarmaPatchData> patchDataList = new LinkedList<KarmaPatchData>();
    static{
        patchDataList.add(new KarmaPatchInfoData());
    }

    private KarmaData() {
    }

    /**
     * 获取所有补丁列表
     * @param context ActivityContext
     * @return 补丁列表
     */
    public static List<SumPatchInfo> getSumPatchInfo(Context context) {
        List<SumPatchInfo> lstSumPatchInfo = new ArrayList<>();
        // Each source opens and closes its own cursor, so the merged result comes from separate
        // queries rather than from one snapshot.
        for(KarmaPatchData patchData : patchDataList) {
            lstSumPatchInfo.addAll(patchData.getPatchInfo(context));
        }
        return  lstSumPatchInfo;
    }

    /**
     * 获取所有补丁数目
     * @param context ActivityContext
     * @return 补丁数目
     */
    public static long getSumPatchInfoSize(Context context) {
        long iSumPatchInfoSize = 0;
        for(KarmaPatchData patchData : patchDataList) {
            iSumPatchInfoSize += patchData.getPatchSize(context);
        }
        return  iSumPatchInfoSize;
    }

}
