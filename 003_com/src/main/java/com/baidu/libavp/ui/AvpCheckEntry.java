/*
 * Runs an AVP fast scan as a ScanTask and turns its results into risk state. work() binds the
 * service through a FastScanStarter, which starts the scan and a ScanTimeoutWatcher. ScanCallback
 * then stores the results, calls updateRiskState and finishes the task. The volatile finished flag
 * is shared by the callback, the watcher and onCancel. Any result whose level is not 1 counts as a
 * risk.
 */
package com.baidu.libavp.ui;

import com.baidu.common.thread.ThreadManager;
import com.baidu.hive.Reporter;
import com.baidu.libavp.AvpCallback;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.AvpThreatInfo;
import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;
import com.baidu.libavp.ui.data.RiskResultChange;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AvpCheckEntry extends ScanTask {

    public int mRiskCount;

	/**
	 * 普通扫描结果列表
	 */
	public List<AvpScanResult> store;

    static String TAG = "AvpCheckEntry";

	volatile boolean finished = false;
    long startTime = 0;
	
	IAvpProcess process;
	AvpCallback callback = new ScanCallback(this);

 	/**
 	 * Joins the labels of risk entries with '+' and cuts the trailing separator, so labels A and B
 	 * give "A+B". With no risks the result is an empty string.
 	 */
 	public String getReportNames() {
		String report = "";
		for (AvpScanResult asr : store) {
			if (asr.getLevel() != 1) {
				report += asr.getLabel() + "+";				
			}
		}
		if (report.isEmpty()) {
			return report;
		}
		return report.substring(0, report.length() - 1);
	}

	 /**
	  * 上报扫描结果，包含扫描的总数和风险数
	  */
	 public String getScanPlusRisk() {
		 int scanCount;
		 if (store == null) {
			 scanCount = 0;
		 } else {
			 scanCount = store.size();
		 }
		 return scanCount + "+" + countRisks();
	 }


	@Override
	protected void useDefault() {
        // do nothing
	}

    @Override
    public void onCancel() {
    	// Once the callback has marked the scan finished there is nothing to cancel. Failures of
    	// the remote cancel are printed and swallowed.
    	if (finished) {
    		return;
    	}

		try {
			if (process != null) {
				process.cancel(callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void postStart() throws InterruptedException {
        // empty
    }

    @Override
    protected void postFinish() {
        // empty
    }
	/**
	 * 移除指定包名的扫描结果，并更新风险状态
	 */
	 public void riskRemoved(String appPkg) {
		 for (AvpScanResult asr: store) {
			 if (asr.getPkgName() != null && asr.getPkgName().equals(appPkg)) {
				 store.remove(asr);		
				 // Stop after the first match, because removing from the list while the for-each
				 // keeps iterating would throw ConcurrentModificationException.
				 break;
			 }
 		}
		 // Recount risks after the removal and pass the new time to manualRecover.
		 int borderTime = updateRiskState();
		 manualRecover(borderTime);
	 }

	@Override
	public void work() {
		finished = false;
        startTime = System.currentTimeMillis();
		// AVP绑定服务，然后开始扫描
		FastScanStarter starter = new FastScanStarter(this);
		AvpWrapper.getInstance().bindService(starter);
	}

    final void startTimeoutWatch() {
        ScanTimeoutWatcher watcher = new ScanTimeoutWatcher(this);
        ThreadManager.instance.start(watcher);
    }

    int updateRiskState() {
        int n = countRisks();
        int time = 0;
        if (n > 0) {
            // The time grows by 2 per extra risk and is capped: 1 risk gives 10, 3 give 14, and 4
            // or more give 16. No risks give 0, which ScanCallback takes as no risk to raise.
            time = Math.min(6, (n - 1) * 2) + 10;
        }
        riskTitle = "发现" + n + "个恶意应用，建议卸载";
        riskDescription = buildRiskDescription(store);
        mRiskCount = n;
        return time;
    }

    int countRisks() {
    	int count = 0;
    	if (store != null) {
    		for (AvpScanResult asr : store) {
    			if (asr.getLevel() != 1) {
    				count++;
    			}
    		}
    	}
        return count;
    }

    final void reportResults(List<AvpScanResult> store, long timeOfScanning) {
    	if (store == null || store.isEmpty()) {
    		return;
    	}
    	long timeOfFinish = System.currentTimeMillis();
    	for (AvpScanResult asr : store) {
    		Reporter.getInstance().reportAvpResult(timeOfFinish, asr.toString(),
    				timeOfScanning);
    	}
    }

    String buildRiskDescription(List<AvpScanResult> store) {
    	String desc = "";    	
    	int maxRiskLevel = 0;
    	// Keeps the description of the first result with the strictly highest level. Later ties do
    	// not replace it, and levels of 0 or less leave it empty.
    	for (AvpScanResult asr : store) {
    		if (asr.getLevel() > maxRiskLevel) {
    			maxRiskLevel = asr.getLevel();
    			desc = describeRisks(asr);    			
    		}
    	}
    	return desc;
    }

    private String describeRisks(AvpScanResult asr) {
    	RiskResultChange datachange = new RiskResultChange();
		if (asr == null) return "";
    	// Risk keys from all threat infos are merged into a set so each is described once. HashSet
    	// order decides the order of the descriptions.
    	Set<String> allrisk = new HashSet<String>();
    	for (AvpThreatInfo ptd : asr.getThreatInfos()) {
    		if (ptd.getRisks() != null && ptd.getRisks().size() > 0)
    			allrisk.addAll(ptd.getRisks());
    	}
    	if (allrisk.isEmpty()) {
    		return "";
    	}
    	boolean moreThanOne = false;
    	StringBuilder sb = new StringBuilder();
    	sb.append("可能造成");
    	Iterator<String> iterator = allrisk.iterator();
    	sb.append(datachange.getRiskDescMap().get(iterator.next()));
		while (iterator.hasNext()) {
			moreThanOne = true;
			sb.append(",");
			sb.append(datachange.getRiskDescMap().get(iterator.next()));
		}
		sb.append("风险");
		if (moreThanOne) {
			sb.append("...");
		}
    	return sb.toString();
    }
}
