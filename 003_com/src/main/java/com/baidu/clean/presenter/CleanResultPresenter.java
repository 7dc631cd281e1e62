/*
 * Builds the two result sentences shown after a clean and hands them to a CleanResultView: one
 * gives the freed storage and the running total, the other gives the freed memory and a speed-up
 * percentage. setCleanInfo fills both texts, hides each text whose size is zero, then calls
 * showResult. The other methods only read or switch the view's visibility.
 */
package com.baidu.clean.presenter;

import android.view.View;

import com.baidu.clean.view.CleanResultView;
import com.baidu.common.AppCtxHolder;
import com.baidu.common.formatter.BytesFormatter;
import com.baidu.common.sys.SysUtil;

public class CleanResultPresenter<T extends CleanResultView> {

    private T view;

    public CleanResultPresenter(T inView) {
        view = inView;
    }

    public int getVisibleState() {
        return view.getVisibility();
    }

    public void setCleanInfo(long trashSize, long processSize, long totalCleanedSize) {

        String trashStr = "为您释放" +
                BytesFormatter.formatByteSize(trashSize) +
                "空间，" + "已累计清理" +
                BytesFormatter.formatByteSize(totalCleanedSize);

        double d = processSize;
        double total = SysUtil.getMemoryTotalSize(AppCtxHolder.getContext());

        // The percentage is freed process memory divided by total device memory; for example, 40
        // MB freed of 4000 MB gives 1.0, shown as 1%.
        double percent = (d / total) * 100;

        long percentLong;

        // Values under 1 show as 1%, including zero freed memory, whose sentence is hidden anyway.
        // Larger values are truncated, so 2.9 becomes 2.
        if (percent < 1) {
            percentLong = 1;
        } else {
            percentLong = (long) percent;
        }

        String percentStr = String.format("%d", percentLong) + "%";
        String processStr = "为您释放" +
                BytesFormatter.formatByteSize(d) +
                "内存，系统提速" + percentStr;

        view.setTrashWording(trashStr);
        view.setProcessWoding(processStr);

        view.setTrashWordingVisible(trashSize != 0);
        view.setProcessWordingVisible(processSize != 0);

        view.showResult();
    }

    public void setVisible(boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
