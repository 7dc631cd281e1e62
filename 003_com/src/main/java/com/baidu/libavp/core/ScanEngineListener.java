/*
 * Receives the scan engine's callbacks for one ScanTask2 and relays them to the AvpCallback held
 * through the task's callbackRef, sending statistics reports along the way. onAvpStart stores the
 * engine's task id and start times. onAvpProgress turns zero-based progress into one-based counts,
 * and onAvpFinish counts risky results, forwards the list and then reports per-app details.
 * onAvpEnd reports the elapsed time, removes the task from Avp and notifies the callback;
 * progress, finish and most reports are skipped once the task is cancelled, while end and cancel
 * still reach a live callback.
 */
package com.baidu.libavp.core;

import android.text.TextUtils;

import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.hive.Reporter;
import com.baidu.report.ReportHelp;
import com.baidu.security.avp.api.IAvpScanEngineListener;
import com.baidu.security.avp.api.model.AvpScanResult;
import c.b.libccb.model.AvpThreatInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScanEngineListener implements IAvpScanEngineListener {

    final Avp.ScanTask2 task;
    final Avp avp;
    /**
     * Passed unchanged to the result, time and quit reports.
     */
    final boolean reportFlag;

    ScanEngineListener(Avp.ScanTask2 task, Avp avp, boolean reportFlag) {
        this.task = task;
        this.avp = avp;
        this.reportFlag = reportFlag;
    }

    /**
     * count is the number of results at level 2 or above, computed by onAvpFinish, while safeSize
     * is the size of the whole list, and both totals go into the safety result; inside this method
     * a result counts as risky when its level is anything other than 1.
     */
    private void reportResults(int count, List<AvpScanResult> list, boolean reportFlag) {
        if (list == null) {
            return;
        }
        int safeSize = list.size();
        int riskSize = 0;
        int riskHiveSize = 0;
        for (AvpScanResult result : list) {
            if (result.getLevel() != 1) {
                riskSize++;
                riskHiveSize++;
                List<AvpThreatInfo> list2 = result.getThreatInfos();
                String infoDes = "";
                for (AvpThreatInfo threatInfo : list2) {
                    infoDes = infoDes + threatInfo.getDescription() + "+";
                }
                // Risky apps go to ReportHelp only for an uncancelled task whose live callback
                // asked for reports; the detail map below is sent either way.
                if (task.callbackRef != null && !task.cancelled) {
                    Avp.AvpCallback callback = task.callbackRef.get();
                    if (callback != null && callback.mNeedReport) {
                        ReportHelp.INSTANCE.reportRiskApp(result.getLabel(), infoDes);
                    }
                }

                Map<String, Object> map = new HashMap<>();
                BDLog.d("Avp", "riskAppNum = " + count);
                map.put("app_num", String.valueOf(count));
                map.put("app_nam", result.getPkgName() + ";" + result.getLabel());
                String string = result.getThreatInfos().get(0).getDescription();
                // 截掉最后一个全角逗号及其后的内容
                try {
                    // Example: "A，B，C" becomes "A，B"; with no full-width comma, lastIndexOf gives
                    // -1, substring throws and the original text is kept.
                    string = string.substring(0, string.lastIndexOf("，"));
                } catch (RuntimeException e) {
                    // 截取失败就用原文字了
                }
                if (TextUtils.isEmpty(string)) {
                    string = "未知风险";
                }
                // app_ris holds the level and the description joined by "+", for example "3+text".
                map.put("app_ris", result.getLevel() + "+" + string);
                String permission = PackageManagerUtils.getPkgPermissions(avp.ctx, result.getPkgName());
                map.put("app_acc", permission);
                long size = 0;
                try {
                    // If the size lookup fails, size stays 0 and app_rom then reads "0.00".
                    size = PackageManagerUtils.getPkgInfoSize(avp.ctx, result.getPkgName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BDLog.d("pkgInfoSize", "size = " + size);
                DecimalFormat df = new DecimalFormat("0.00");
                // Converts bytes to megabytes with two decimals: 3145728 bytes gives "3.00".
                map.put("app_rom", df.format(((size / 1024f) / 1024f)));
                Reporter.getInstance().reportRiskAppInfos(map);
            }
        }
        // Both checks test the same condition, so a scan with no risky app reports the empty
        // result once.
        if (riskSize == 0) {
            //没有风险软件上报
            Reporter.getInstance().reportEmptyRiskAppInfos();
        } else if (riskHiveSize == 0) {
            Reporter.getInstance().reportEmptyRiskAppInfos();
        }
        if (task.callbackRef != null && !task.cancelled) {
            Avp.AvpCallback callback = task.callbackRef.get();
            if (callback != null && callback.mNeedReport) {
                ReportHelp.INSTANCE.reportSafetyResult(String.valueOf(safeSize), String.valueOf(count), reportFlag);
            }
        }
    }

    @Override
    public void onAvpCancel() {
        BDLog.i("Avp", "======================= testVersion avpScanEngine onCancel================= ");

        // Cancel is forwarded whenever the callback is still alive, without checking
        // task.cancelled.
        if (task.callbackRef != null) {
            Avp.AvpCallback c = task.callbackRef.get();
            if (c != null) {
                c.onAvpCancel();
                if (c.mNeedReport) {
                    ReportHelp.INSTANCE.reportQuitSafety(reportFlag);
                }

            }
        }
    }

    @Override
    public void onAvpEnd() {
        long curTime = System.currentTimeMillis();
        // Elapsed milliseconds since onAvpStart set startTimeMillis.
        long e = curTime - task.startTimeMillis;

        if (task.callbackRef != null && !task.cancelled) {
            Avp.AvpCallback c = task.callbackRef.get();
            if (c != null && c.mNeedReport) {
                float time = e / 1000f;
                // Adding 0.5 before the cast rounds to the nearest second: 2400 ms gives 2.9, cast
                // to 2; 2600 ms gives 3.1, cast to 3.
                float result = time + 0.5f;
                String timeString = TimeFormatter.formatTime((short) result);
                ReportHelp.INSTANCE.reportSafetyResultTime(timeString, reportFlag);
            }
        }

        // Removal uses the task id received in onAvpStart and happens before the callback hears of
        // the end.
        avp.remove(task.taskId);
        if (task.callbackRef != null) {
            Avp.AvpCallback c = task.callbackRef.get();
            if (c != null) {
                c.onAvpEnd(e);
            }
        }

        BDLog.i("Avp", "========= testVersion avpScanEngine onEnd used time " + e + " ,  : " + toString());
    }

    @Override
    public void onAvpFinish(List<AvpScanResult> list) {
        long curTime = System.currentTimeMillis();
        BDLog.i("Avp", "======= testVersion avpScanEngine onAvpFinish ================= time : "
                + (curTime - task.startTimeMillis));
        // 统计风险APP个数
        int count = 0;
        //  计算风险
        for (AvpScanResult results : list) {
            // Levels below 2 are not counted as risky here.
            if (results.getLevel() < 2) {
                continue;
            }
            count++;
        }
        // reportFindRiskApp is sent at most once per scan, however many risky apps there are.
        if (count > 0) {
            if (task.callbackRef != null && !task.cancelled) {
                ReportHelp.INSTANCE.reportFindRiskApp();
            }
        }

        BDLog.i("Avp", "onAvpFinish + cancelState : " + task.cancelled);
        if (task.callbackRef != null && !task.cancelled) {
            BDLog.i("Avp", "weakcallback != null & !cancelState");

            Avp.AvpCallback c = task.callbackRef.get();
            if (c != null) {
                BDLog.i("Avp", "c != null");
                c.onAvpFinish(list);
            }
        }
        // Runs even for a cancelled task; only the ReportHelp calls inside it check the cancel
        // flag.
        reportResults(count, list, reportFlag);
    }

    @Override
    public void onAvpProgress(int i, int i1, AvpScanResult result) {
        // The engine's indexes are zero-based, and adding 1 turns them into counts: i=4 and i1=9
        // become 5 of 10.
        int current = i + 1;
        int total = i1 + 1;
        if (task.callbackRef != null) {
            Avp.AvpCallback c = task.callbackRef.get();
            if (!task.cancelled) {
                if (c != null) {
                    c.onAvpProgress(current, total, result);
                }
            }
        }
        long curTime = System.currentTimeMillis();
        long e = curTime - task.startTime;

        // Percent example: current 5 of total 10 gives 50.
        BDLog.i("Avp", "===avpScanEngine onAvpProgress time : " + e + ", percent : "
                + (int) (current / (total * 1.0) * 100) + " , current : " + current + " , total : " + total);

    }

    @Override
    public void onAvpStart(String taskId) {
        // Later callbacks rely on these fields: startTimeMillis feeds the end time and startTime
        // feeds the progress log.
        task.taskId = taskId;
        task.startTimeMillis = System.currentTimeMillis();
        task.startTime = System.currentTimeMillis();

        BDLog.i("Avp", "======================= testVersion avpScanEngine onAvpStart taskId :  " + task.taskId);
    }
}
