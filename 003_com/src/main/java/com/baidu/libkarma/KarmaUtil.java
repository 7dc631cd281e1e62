/*
 * Public entry points for the kernel-patch feature, each of which first checks that the patch node
 * exists and otherwise returns early. Counting and listing work is handed to Runnable tasks
 * started through ThreadManager, and results reach callbacks from those tasks' run methods. A
 * stored running total of fixed vulnerabilities, shared with CheckPatchTask, is what lets newly
 * applied patches be told apart from old ones.
 */
package com.baidu.libkarma;

import android.content.Context;

import com.baidu.ToastHelper;
import com.baidu.common.file.SPUtil;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.thread.ThreadManager;
import com.baidu.libkarma.data.KarmaData;
import com.baidu.libkarma.model.SumPatchInfo;
import com.baidu.report.ReportHelp;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class KarmaUtil {
    private KarmaUtil() {
    }

    /**
     * 弹出修复漏洞的toast
     *
     * @param count 新修复漏洞的个数
     */
    static void showFixVulnToast(long count, Context context) {
        String text = "星河管家已为您成功修复" + count + "个系统漏洞";
        ToastHelper.showToast(new ToastHelper.ToastBuilder(context)
                .text(text).duration(1), false);
        ReportHelp.INSTANCE.reportKarmaToast();
        BDLog.i("KarmaUtil", "showFixVuln");
    }


    /**
     * Does nothing on devices without the patch node; otherwise the comparison and toast happen in
     * CheckPatchTask.
     */
    public static void checkKarmaUpdateRun(final Context context, final boolean startServiceEnabled) {
        if (!isKarmaIntegrated()) {
            return;
        }
        ThreadManager.instance.start(new CheckPatchTask(context, startServiceEnabled));
    }


    public interface KarmaPatchSizeCallBack {
        void patchSize(long size);
    }

    /**
     * 获取最近一次修复的漏洞个数
     */
    public static void getRecentlyPatchInfoSize(final Context context,
                                                final KarmaPatchSizeCallBack callBack) {
        // With a null context or no patch node the callback is never called.
        if (context == null) {
            BDLog.w("KarmaUtil", "getRecentlyPatchInfoSize context is null");
            return;
        }
        if (!isKarmaIntegrated()) {
            return;
        }
        // The full list comes back through RecentPatchSizeCallBack, which reduces it to the number
        // of entries sharing the first entry's date.
        getSumPatchInfo(context, new RecentPatchSizeCallBack(callBack));
    }


    public interface KarmaPatchCallBack {
        void patchInfo(List<SumPatchInfo> sumPatchInfo);
    }

    /**
     * 获取所有漏洞修复信息
     */
    public static void getSumPatchInfo(final Context context, final KarmaPatchCallBack callBack) {
        if (callBack == null) {
            BDLog.e("KarmaUtil", "getSumPatchInfo callBack is null");
            return;
        }

        // Unlike a null callback, a null context or missing patch node still answers,
        // synchronously, with an empty list.
        if (context == null) {
            BDLog.e("KarmaUtil", "getSumPatchInfo callBack is null");
            callBack.patchInfo(new LinkedList<>());
            return;
        }
        if (!isKarmaIntegrated()) {
            callBack.patchInfo(new LinkedList<>());
            return;
        }
        ThreadManager.instance.start(new PatchInfoTask(context, callBack));
    }


    /**
     * 获取所有修复漏洞的个数
     */
    public static void getSumPatchInfoSize(final Context context,
                                           final KarmaPatchSizeCallBack callBack) {
        if (callBack == null) {
            BDLog.e("KarmaUtil", "getSumPatchInfoSize callBack is null");
            return;
        }

        // A null context is answered with -1, but a missing patch node returns without calling the
        // callback at all.
        if (context == null) {
            BDLog.e("KarmaUtil", "getSumPatchInfoSize callBack is null");
            callBack.patchSize(-1);
            return;
        }

        if (!isKarmaIntegrated()) {
            return;
        }
        ThreadManager.instance.start(new PatchSizeTask(context, callBack));
    }

    /**
     * Checked on every call by testing a sysfs path, with no caching.
     */
    public static boolean isKarmaIntegrated() {
        boolean fixable = new File("/sys/kernel/oases").exists();
        if (fixable) {
            BDLog.i("KarmaUtil", "isKarmaIntegrated");
        }
        return fixable;
    }


    public static void remoteCheckKarmaUpdate(Context context) {
        if (!isKarmaIntegrated()) {
            return;
        }
        long lastTimeDiff = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.KARMA_FIX_CHECK_TIME, 0L);
        long lastCheckFixVuleTime = lastTimeDiff;
        BDLog.i("KarmaUtil", "lastCheckFixVuleTime : " + lastCheckFixVuleTime);
        long now = System.currentTimeMillis();
        // A stored time of 0 means never checked; otherwise a check runs only when 24 hours have
        // passed, so last check at T and now T+23h is skipped while T+24h runs.
        boolean checkFixVuln = (lastCheckFixVuleTime == 0) || (now - lastCheckFixVuleTime) >= 24 * 60 * 60 * 1000L;
        if (!checkFixVuln) {
            return;
        }
        // The time is saved before the check runs, so a check that fails is not retried until a
        // day later.
        SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.KARMA_FIX_CHECK_TIME, now);
        BDLog.i("KarmaUtil", "remoteCheckKarmaUpdate");
        checkKarmaUpdateRun(context, false);
    }

    static long getNewVulnCount(Context context) {
        if (!isKarmaIntegrated()) {
            return -1;
        }
        // Can be negative if the stored total exceeds the current count; only a positive value
        // triggers the toast.
        long oldCount = SPUtil.get(context, "karma_fix_vuln", 0L);
        return KarmaData.getSumPatchInfoSize(context) - oldCount;
    }
}
