/*
 * Turns one scan result carried in an intent into the warning dialog. onHandleIntent runs on the
 * service's worker thread, unpacks the parcelable result and passes it to showRiskDialog, which
 * merges the risk keys of all threat entries, maps each to its Chinese description and starts
 * DialogActivity with the app label, that sentence and the package name.
 */
package com.baidu.libavp.ui.intentservice;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.AvpThreatInfo;
import com.baidu.libavp.ui.data.RiskResultChange;
import com.baidu.libavp.ui.dialog.DialogActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class InstallBCIntentService extends IntentService {
    public final static String EXTRA_AVP_RESULT = "com.baidu.libavp.extra_AVP_RESULT";

    private RiskResultChange riskResultChange = new RiskResultChange();

    public InstallBCIntentService() {
        super("InstallBCIntentService");
    }

    private void showRiskDialog(AvpScanResult result) {
        if (result == null) {
            return;
        }
        // A set, so a key reported by several threat entries appears once; with a HashSet the
        // listed risks come in no fixed order.
        Set<String> risks = new HashSet<>();
        for (AvpThreatInfo info : result.getThreatInfos()) {
            if (info.getRisks() != null && info.getRisks().size() > 0) {
                risks.addAll(info.getRisks());
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("该应用具有");
        // Comma-joins the descriptions: the first without a separator, each later one after a
        // comma. Example: keys Privacy and Fraud give the prefix, two descriptions with one comma
        // between them, then the suffix; an empty set gives just prefix and suffix.
        Iterator<String> it = risks.iterator();
        if (it.hasNext()) {
            sb.append(riskResultChange.getRiskDescMap().get(it.next()));
        }
        while (it.hasNext()) {
            sb.append(",").append(riskResultChange.getRiskDescMap().get(it.next()));
        }
        sb.append("风险");
        DialogActivity.start(InstallBCIntentService.this,
                result.getLabel(),
                sb.toString(),
                result.getPkgName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        BDLog.i("InstallBCIntentService", "onHandleIntent");
        if (intent != null) {

            //获取扫描结果
            AvpScanResult result = intent.getParcelableExtra(EXTRA_AVP_RESULT);
            if (result == null) {
                return;
            }
            //设置弹框
            showRiskDialog(result);
        }
    }
}
