/*
 * Loads the patch list, replaces each entry's epoch-millisecond date string with its day-only
 * formatted form, and hands the reformatted list to the callback.
 */
package com.baidu.libkarma;

import android.content.Context;

import com.baidu.libkarma.data.KarmaData;
import com.baidu.libkarma.model.SumPatchInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class PatchInfoTask implements Runnable {

    final Context context;
    final KarmaUtil.KarmaPatchCallBack callBack;

    PatchInfoTask(Context context, KarmaUtil.KarmaPatchCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        List<SumPatchInfo> patchInfoList = KarmaData.getSumPatchInfo(context);
        //只显示年月日
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日-HH:mm:ss",
                Locale.getDefault());
        Date mDate = new Date();
        String dateFormat;
        for (SumPatchInfo patchInfo : patchInfoList) {
            // A date that is not a number throws NumberFormatException out of run, and the
            // callback is then never called.
            long timeStamp = Long.valueOf(patchInfo.getDate());
            mDate.setTime(timeStamp);
            dateFormat = mSimpleDateFormat.format(mDate);
            // The pattern puts "-" between the day and the time, so cutting at the first hyphen
            // keeps only the year, month and day part; this day-only string is what
            // RecentPatchSizeCallBack compares.
            int hypenIndex = dateFormat.indexOf('-');
            dateFormat = dateFormat.substring(0, hypenIndex);
            patchInfo.setDate(dateFormat);
        }
        callBack.patchInfo(patchInfoList);
    }
}
