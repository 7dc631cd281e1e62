/*
 * Bridges the cleaning engine's Callback events to a TrashCleanCallback client while keeping the
 * wrapper's running totals. onBegin stamps the start time into wrapper.unusedCount. Each
 * onProgress1 adds the item's size to wrapper.cleanedSize and forwards the running total. onEnd
 * saves the total, notifies the client and reports elapsed seconds, cleaned size and remaining
 * size. A null client only produces error logs, and the wrapper bookkeeping still happens; a
 * RemoteException from the client is printed and swallowed.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.report.ReportHelp;
import com.baidu.tvshield.ac.Callback;
import com.baidu.common.formatter.BytesFormatter;

class TrashCleanCallbackAdapter extends Callback {

    final TrashCleanWrapper wrapper;
    final TrashCleanCallback callback;

    TrashCleanCallbackAdapter(TrashCleanWrapper wrapper, TrashCleanCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public Object onBegin(Object... os) {
        if (callback == null) {
            BDLog.e("ShiledWrapper", "doTrashClean onBegin Callback is null");
        } else {
            try {
                callback.onTrashCleanStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // 统计用户清理数据
        wrapper.unusedCount = System.currentTimeMillis();
        return super.onBegin(os);
    }

    @Override
    public Object onEnd(Object... os) {
        BDLog.i("ShiledWrapper", "clean onFinish " + wrapper.totalResultSize);

        wrapper.saveTotalCleanedSize(wrapper.totalResultSize);

        if (callback == null) {
            BDLog.e("ShiledWrapper", "doTrashClean onEnd Callback is null");
        } else {
            try {
                // 清理结束回调
                callback.onTrashCleanEnd(wrapper.totalResultSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // 统计用户清理数据
        ReportHelp.INSTANCE.reportEndTrashClean(TimeFormatter.formatTime((System.currentTimeMillis()
                - wrapper.unusedCount) / 1000)
                , BytesFormatter.formatByteSize(wrapper.cleanedSize)
                , BytesFormatter.formatByteSize(wrapper.getTotalSize() - wrapper.cleanedSize)
                , wrapper.from);

        return super.onEnd(os);
    }

    @Override
    public Object onProgress1(Object... os) {
        // The payload order is fixed: progress (Integer), type (Integer), size (Long), path
        // (String). Any other type throws ClassCastException, and fewer than four items throws
        // ArrayIndexOutOfBoundsException.
        int progress = ((Integer) os[0]).intValue();
        int type = ((Integer) os[1]).intValue();
        long size = ((Long) os[2]).longValue();
        String path = (String) os[3];
        BDLog.i("ShiledWrapper", "clean progress: " + progress + "type: " + type + "size: " + size + "path"
                + ": " + path);

        // Accumulates across items, so the client receives a running total rather than each item's
        // size: items of 2 MB and then 3 MB report 2 MB and then 5 MB.
        wrapper.cleanedSize += size;
        if (callback == null) {
            BDLog.e("ShiledWrapper", "doTrashClean onProgress1 Callback is null");
        } else {
            try {
                callback.onTrashCleanUpdate(wrapper.cleanedSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return super.onProgress1(os);

    }

}
