/*
 * Turns a patch list into a count for a size callback by counting entries whose date string equals
 * that of the first entry. With PatchInfoTask's day-only dates, a list dated [A, A, B] gives 2,
 * and an empty list gives 0.
 */
package com.baidu.libkarma;

import com.baidu.common.log.BDLog;
import com.baidu.libkarma.model.SumPatchInfo;

import java.util.List;

final class RecentPatchSizeCallBack implements KarmaUtil.KarmaPatchCallBack {

    final KarmaUtil.KarmaPatchSizeCallBack callBack;

    RecentPatchSizeCallBack(KarmaUtil.KarmaPatchSizeCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void patchInfo(List<SumPatchInfo> sumPatchInfo) {
        int sum = 0;
        if (sumPatchInfo.size() == 0) {
            callBack.patchSize(0);
            return;
        }
        String recentltDate = sumPatchInfo.get(0).getDate();
        BDLog.i("KarmaUtil", "recentltDate : " + recentltDate);
        for (SumPatchInfo info : sumPatchInfo) {
            // Only exact string matches count, so entries on the same day but with differently
            // formatted dates are not counted.
            if (info.getDate().compareTo(recentltDate) == 0) {
                sum++;
            }
        }
        callBack.patchSize(sum);
    }
}
