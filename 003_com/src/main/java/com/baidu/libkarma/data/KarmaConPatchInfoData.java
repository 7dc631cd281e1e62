/*
 * Reads the confirm_patch rows from the patch content provider and keeps only rows whose result
 * column parses to 0 and whose load_time parses to a positive number. getPatchInfo turns each kept
 * row into a SumPatchInfo, in descending load_time order. getPatchSize walks the same rows without
 * ordering and applies the same two filters, so for unchanged data its count matches the list
 * size. Each method opens its own cursor and closes it in finally. Any exception ends the walk and
 * returns whatever was gathered so far.
 */
package com.baidu.libkarma.data;

import android.content.Context;
import android.database.Cursor;

import com.baidu.common.log.BDLog;
import com.baidu.libkarma.model.ConfirmPatchInfo;
import com.baidu.libkarma.model.PatchInfo;
import com.baidu.libkarma.model.SumPatchInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 获取已完成修复的补丁,同时获取日期后返回给上层应用
 */

public class KarmaConPatchInfoData implements KarmaPatchData{
    /**
     * 获取已经完成修复的补丁信息
     * 过滤规则为：loadResult从数据库加载变成0的补丁
     * load_time>0
     * @param context ActivityContext
     * @return 返回补丁列表, 元素类型为SumPatchInfo
     */
    @Override
    public List<SumPatchInfo> getPatchInfo(Context context) {
        List<SumPatchInfo> patchInfoList = new LinkedList<>();
        Cursor cursor = null;
        try {
            // Projection, selection and args are null, so every row and column of confirm_patch is
            // read, and the sort string is passed to the provider unchanged.
            cursor = PatchCursorQuery.queryConfirmPatch(context,
                    null, null, null, PatchInfo.LOAD_TIME + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String id = "";
                String name = "";
                String description = "";
                String load_time;
                // Starts non-zero so that a result which fails to parse leaves the row filtered
                // out: a null or "ok" result throws NumberFormatException, loadResult stays 900
                // and the row is skipped.
                int loadResult = 900;
                String sloadResult = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                ConfirmPatchInfo.RESULT));
                try {
                    loadResult = Integer.valueOf(sloadResult);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Only rows with result 0 pass: "0" is kept, while "3" is logged and skipped.
                if (loadResult != 0) {
                    // 补丁包修复时的过滤策略
                    BDLog.i("KarmaConPatchInfoData", "loadResult : " + loadResult);
                    continue;
                }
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
                // A load_time that does not parse leaves 0 here, so it falls into the same skip as
                // an explicit "0". A value of "1500" parses to 1500 and the row is kept.
                long lLoad_time = 0;
                try {
                    lLoad_time = Long.valueOf(load_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (lLoad_time <= 0) {
                    // 补丁包修复时的过滤策略
                    BDLog.i("KarmaConPatchInfoData", "load_time : " + load_time + " name : " + name);
                    continue;
                }
                // The raw load_time string, not the parsed number, becomes the date, so callers
                // group patches by that exact text.
                SumPatchInfo.SumPatchInfoBuilder patchInfoBuilder =
                        new SumPatchInfo.SumPatchInfoBuilder(id, name, description,
                                        load_time);
                // 添加补丁信息
                patchInfoList.add(patchInfoBuilder.builder());
                BDLog.i("KarmaConPatchInfoData", patchInfoBuilder.builder().toString());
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
     * Counts the rows getPatchInfo would return, without building objects or sorting. For results
     * "0", "0", "2" with load_time "1500", "0", "1600", the count is 1.
     */
    @Override
    public long getPatchSize(Context context) {
        Cursor cursor = null;
        long patchNumber = 0;
        try {
            cursor = PatchCursorQuery.queryConfirmPatch(context,
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int loadResult = 900;
                String sloadResult = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                ConfirmPatchInfo.RESULT));
                try {
                    loadResult = Integer.valueOf(sloadResult);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (loadResult != 0) {
                    BDLog.w("KarmaConPatchInfoData", "loadResult : " + loadResult);
                    continue;
                }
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
                    BDLog.w("KarmaConPatchInfoData", "loadResult : " + loadResult + " load_time : " + load_time + " name : " + name);
                    continue;
                }
                ++patchNumber;
            }
            BDLog.i("KarmaConPatchInfoData", "patchNumber : " + patchNumber);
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
