/*
 * Background check run by KarmaUtil that compares the current count of applied patches with the
 * stored total. When new patches appear it shows a toast, sets the red-button flag, starts the
 * update service if the main process runs, and raises the stored total.
 */
package com.baidu.libkarma;

import android.content.Context;

import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.libkarma.service.KarmaUpdateIntentService;

final class CheckPatchTask implements Runnable {

    final Context context;
    final boolean startServiceEnabled;

    CheckPatchTask(Context context, boolean startServiceEnabled) {
        this.context = context;
        this.startServiceEnabled = startServiceEnabled;
    }

    @Override
    public void run() {
        BDLog.i("KarmaUtil", "run check patch");
        long newVulnCount = KarmaUtil.getNewVulnCount(context.getApplicationContext());
        // getNewVulnCount returns -1 when the kernel patch node is absent, so that case falls to
        // the else branch.
        if (newVulnCount > 0) {
            KarmaUtil.showFixVulnToast(newVulnCount, context);
            SPUtil.put(context, "karma_red_button", true);
            if (PackageManagerUtils.isMainProcessRunning(context)) {
                KarmaUpdateIntentService.startService(context);
            }
            // Advancing the stored total makes the next run count only later patches: stored 3 and
            // current 5 give a toast for 2, then the stored total becomes 5.
            long oldCount = SPUtil.get(context, "karma_fix_vuln", 0L);
            SPUtil.put(context, "karma_fix_vuln", oldCount + newVulnCount);
        } else {
            //如果没有漏洞修复也要刷新补丁信息
            if (startServiceEnabled && PackageManagerUtils.isMainProcessRunning(context)) {
                KarmaUpdateIntentService.startService(context);
            }
        }
    }
}
