/*
 * Reports on a background thread whether a plugin install requested by a task succeeded. The task
 * id and the plugin_install flag set by PluginInstaller are read from PrefStore. Both are cleared
 * before sending, so each task is reported at most once even if sending fails.
 */
package com.baidu.otasdk.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.commonlib.interfaces.IOtaSdkHelper;

import org.json.JSONObject;

public final class PluginTaskReporter {

    public static void start(IOtaSdkHelper helper) {
        new Thread(new ReportTask(helper)).start();
    }

    // Reports the result of a pending plugin install task once, then clears it.
    static void reportPluginTask(IOtaSdkHelper helper) {
        String taskId = PrefStore.getString("plugin_task_id");
        boolean installed = PrefStore.getBoolean("plugin_install", false);
        if (!TextUtils.isEmpty(taskId)) {
            PrefStore.putString("plugin_task_id", "");
            PrefStore.putBoolean("plugin_install", false);

            try {
                JSONObject report = new JSONObject();
                report.put("cmdid", 2003);
                report.put("taskid", taskId);
                // Result "0" means installed and "1" means not installed. A successful install
                // sends result 0 with an empty reason; a failed one sends result 1 with the
                // invalid-apk reason.
                String result = "1";
                if (installed) {
                    result = "0";
                }

                report.put("result", result);
                String reason = "";
                if (!installed) {
                    reason = "invalid plugin apk";
                }

                report.put("reason", reason);
                String reportString = report.toString();
                String message = "launch report string:" + reportString;
                Log.d("saturn_ota", message);
                helper.report(reportString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
