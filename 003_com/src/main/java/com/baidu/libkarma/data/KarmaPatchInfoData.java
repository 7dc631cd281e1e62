/*
 * Reads the patchinfo rows from the patch content provider and keeps those whose load_time parses
 * to a positive number, with no result filter. getPatchInfo builds one SumPatchInfo per kept row,
 * in descending load_time order. getPatchSize counts the same rows without sorting, so the two
 * agree for unchanged data. Each call opens its own cursor and closes it in finally, and any
 * exception stops the walk and returns the partial result.
 */
package com.baidu.libkarma.data;

import android.content.Context;
import android.database.Cursor;

import com.baidu.common.log.BDLog;
import com.baidu.libkarma.model.PatchInfo;
import com.baidu.libkarma.model.SumPatchInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 待修复的补丁中获取日期后返回给上层应用
 */

public class KarmaPatchInfoData implements KarmaPatchData {
    /**
     * 获取所有补丁信息
     * 过滤规则：load_time>0
     * @param context ActivityContext
     * @return 返回补丁列表, 元素类型为SumPatchInfo
     */
    @Override
    public List<SumPatchInfo> getPatchInfo(Context context) {
        List<SumPatchInfo> patchInfoList = new LinkedList<>();
        Cursor cursor = null;
        try {
            // A null context gives a null cursor here, which the loop condition turns into an
            // empty list.
            cursor = PatchCursorQuery.queryPatchInfo(context,
                    null, null, null, PatchInfo.LOAD_TIME + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String id = "";
                String name = "";
                String description = "";
                String load_time;
                id = cursor.getString(
                        cursor.getColumnIndexOrThrow(PatchInfo.ID));
                name = cursor.getString(
                        cursor.getColumnIndexOrThrow(PatchInfo.NAME));
                description = cursor.getString(
                        cursor.getColumnIndexOrThrow(PatchInfo.DESCRIPTION));
                load_time = cursor.getString(
                        cursor.getColumnIndexOrThrow(PatchInfo.LOAD_TIME));
                // 获取上次加载时间
                if (load_time == null) {
                    continue;
                }
                // An unparseable load_time such as "abc" leaves 0, so it is skipped by the same
                // check as "0" or "-5"; "1500" passes.
                long lLoad_time = 0;
                try {
                    lLoad_time = Long.valueOf(load_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (lLoad_time <= 0) {
                    // 补丁包修复时的过滤策略
                    BDLog.i("KarmaPatchInfoData", "load_time : " + load_time + " name : " + name);
                    continue;
                }
                // The date is the raw load_time text, so rows with "1500" and "01500" end up in
                // different date groups in the adapter.
                SumPatchInfo.SumPatchInfoBuilder patchInfoBuilder =
                        new SumPatchInfo.SumPatchInfoBuilder(id, name, description,
                                load_time);
                // 添加补丁信息
                patchInfoList.add(patchInfoBuilder.builder());
                BDLog.i("KarmaPatchInfoData", patchInfoBuilder.builder().toString());
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return patchInfoList;
    }

    /**
     * Applies only the null check and the positive load_time check, so rows with "1500", null and
     * "0" give a count of 1.
     */
    @Override
    public long getPatchSize(Context context) {
        Cursor cursor = null;
        long patchNumber = 0;
        try {
            cursor = PatchCursorQuery.queryPatchInfo(context,
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String load_time = cursor.getString(
                        cursor.getColumnIndexOrThrow(PatchInfo.LOAD_TIME));
                String name = cursor.getString(
                        cursor.getColumnIndexOrThrow(PatchInfo.NAME));
                // 获取上次加载时间
                if (load_time == null) {
                    continue;
                }
                long lLoad_time = 0;
                try {
                    lLoad_time = Long.valueOf(load_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (lLoad_time <= 0) {
                    BDLog.w("KarmaPatchInfoData", "load_time : " + load_time + " name : " + name);
                    continue;
                }
                ++patchNumber;
            }
            BDLog.i("KarmaPatchInfoData", "patchNumber : " + patchNumber);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return patchNumber;
    }
}
