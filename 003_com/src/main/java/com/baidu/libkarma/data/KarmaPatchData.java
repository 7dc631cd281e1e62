package com.baidu.libkarma.data;

import android.content.Context;

import com.baidu.libkarma.model.SumPatchInfo;

import java.util.List;

/**
 * Each implementation must apply the same row filters in both methods so the count matches the
 * list size.
 */
public interface KarmaPatchData {
    /**
     * 获取补丁列表
     * @param context
     * @return 补丁列表
     */
    List<SumPatchInfo> getPatchInfo(Context context);

    /**
     * 获取补丁个数
     * @param context
     * @return 补丁个数
     */
    long getPatchSize(Context context);
}
