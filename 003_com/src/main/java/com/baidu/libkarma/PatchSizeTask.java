/*
 * Reads the total number of applied patches and passes it to the size callback from the thread
 * that runs this task.
 */
package com.baidu.libkarma;

import android.content.Context;

import com.baidu.libkarma.data.KarmaData;

final class PatchSizeTask implements Runnable {

    final Context context;
    final KarmaUtil.KarmaPatchSizeCallBack callBack;

    PatchSizeTask(Context context, KarmaUtil.KarmaPatchSizeCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        long size = KarmaData.getSumPatchInfoSize(context);
        callBack.patchSize(size);
    }
}
