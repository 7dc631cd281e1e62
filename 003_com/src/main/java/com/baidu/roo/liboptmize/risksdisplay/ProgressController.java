/*
 * Runs the home-screen risk scan and tracks its progress, holding one ScanDisplay per check name
 * in a map that is filled on demand. start chains the displays in the order of
 * CheckConfig.getRisks(), so each one gets the next as its suffix, and then submits the scan
 * runnable to ThreadManager. cancel stops each display and the future but keeps the map. stop also
 * clears the map, so the next getDisplay builds new displays. reportHomeDetect reads the timing
 * and results of six named scanners from TaskContainer and sends them to ReportHelp.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import com.baidu.clean.ProcessScanEntry;
import com.baidu.clean.TrashScanEntry;
import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.thread.ThreadManager;
import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.ned.DnsCheckEntry;
import com.baidu.ned.WifiCheckEntry;
import com.baidu.report.ReportHelp;
import com.baidu.roo.guardfunc.VulnCheckEntry;
import com.baidu.roo.liboptmize.checkbehavior.ManagedProc;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.checkitem.CheckConfig;
import com.baidu.roo.liboptmize.checkitem.ScanDisplay;
import com.baidu.roo.liboptmize.checkitem.TextSource;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class ProgressController {
    private Future scanFuture;

    /**
     * Sends nothing unless all six scanners are registered. Times are in milliseconds and are
     * divided by 1000 with integer division before formatting, so 65,999 ms becomes 65 seconds.
     * DNS and Wi-Fi times are summed into one network figure, and process and junk times into one
     * clean-up figure.
     */
    void reportHomeDetect(long time) {
        ManagedProc avp = TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
        ScanTask netDetect = TaskContainer.instance.getScanner(WifiCheckEntry.class.getName());
        ManagedProc vulnDetect = TaskContainer.instance.getScanner(VulnCheckEntry.class.getName());
        ManagedProc dnsDetect = TaskContainer.instance.getScanner(DnsCheckEntry.class.getName());
        ManagedProc processScanner = TaskContainer.instance.getScanner(ProcessScanEntry.class.getName());
        ManagedProc junkScanner = TaskContainer.instance.getScanner(TrashScanEntry.class.getName());
        if (avp == null || netDetect == null || vulnDetect == null || dnsDetect == null
                || processScanner == null || junkScanner == null) {
            return;
        }
        ReportHelp.INSTANCE.reportHomeDetectUser(
                TimeFormatter.formatTime(time / 1000),
                TimeFormatter.formatTime(vulnDetect.getTakeTime() / 1000),
                TimeFormatter.formatTime(avp.getTakeTime() / 1000),
                TimeFormatter.formatTime((dnsDetect.getTakeTime() + netDetect.getTakeTime()) / 1000),
                TimeFormatter.formatTime((processScanner.getTakeTime() + junkScanner.getTakeTime()) / 1000),
                RiskController.instance.first
        );
        String homeDetecetResult = RiskController.instance.getReportContent();
        String avpContent = ((AvpCheckEntry) avp).getScanPlusRisk();
        // The network risk string is sent only when the Wi-Fi check found a risk; otherwise an
        // empty string is sent.
        String netRiskStr = netDetect.isRisk() ? netDetect.getRiskStr() : "";
        ReportHelp.INSTANCE.reportHomeDetectResult(homeDetecetResult, TotalSocrePresenter.instance.score, netRiskStr, avpContent);
    }

    public void cancel() {
        for (Map.Entry<String, ScanDisplay> entry : displays.entrySet()) {
            entry.getValue().cancel();
        }
        if (null != scanFuture) {
            ThreadManager.instance.stop(scanFuture);
        }
    }

    /**
     * Returns the cached display for the name, or builds one. When CheckConfig gives a text source
     * class for the name, it is loaded and created through its no-arg constructor. If loading
     * fails, the display is still cached, just without a text source.
     */
    public ScanDisplay getDisplay(String name) {
        if (displays.containsKey(name)) {
            return displays.get(name);
        }
        ScanDisplay display = new ScanDisplay();
        try {
            String sourceClass = CheckConfig.getTextSource(name);
            if (null != sourceClass) {
                Class<?> timeFormatter = Class.forName(sourceClass);
                TextSource textSource = (TextSource) timeFormatter.newInstance();
                display.setTextSource(textSource);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        displays.put(name, display);
        return display;
    }


    public void reset() {
        for (Map.Entry<String, ScanDisplay> entry : displays.entrySet()) {
            entry.getValue().reset();
        }
    }

    /**
     * Requires at least one configured risk, since risks[0] is read directly. With risks A, B, C,
     * the displays are linked A→B→C before the scan runnable is submitted.
     */
    public void start() {
        String[] risks = CheckConfig.getRisks();
        ScanDisplay prev = getDisplay(risks[0]);
        for (int i = 1; i < risks.length; i++) {
            ScanDisplay current = getDisplay(risks[i]);
            prev.setSuffix(current);
            prev = current;
        }
        scanFuture = ThreadManager.instance.start(new ScanStartRunnable(this));
    }

    /**
     * Unlike cancel, this also empties the map, so displays fetched after it are new instances.
     */
    public void stop() {
        for (Map.Entry<String, ScanDisplay> entry : displays.entrySet()) {
            entry.getValue().cancel();
        }
        displays.clear();
        if (null != scanFuture) {
            ThreadManager.instance.stop(scanFuture);
        }
    }


    private Map<String, ScanDisplay> displays = new HashMap<String, ScanDisplay>();

}
