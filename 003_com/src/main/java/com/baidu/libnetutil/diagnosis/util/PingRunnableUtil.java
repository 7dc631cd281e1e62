/*
 * Measures latency with one shell ping run and reports it as logical state 4 on
 * DiagnosisStateCode. The output text is searched for the rtt summary line, and the average is cut
 * out between its first and second slash and compared with 50 ms. Parse failures and an
 * IOException both count as false. The call blocks while ping runs, so it belongs on a worker
 * thread.
 */
package com.baidu.libnetutil.diagnosis.util;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.ShellUtil;
import com.baidu.libnetutil.diagnosis.DiagnosisStateCode;

import java.io.IOException;

/**
 * Pings a host (www.baidu.com unless set otherwise) and records logical state 4 as true when
 * the average round trip is under 50 ms.
 */
public class PingRunnableUtil implements Runnable {

    private DiagnosisStateCode diagnosisState;

    public PingRunnableUtil(DiagnosisStateCode diagnosisState){
        this.diagnosisState = diagnosisState;
    }

    @Override
    public void run() {

        try {
            // The host can be set by the system property libnetutil.ping.host.
            String ping = ShellUtil.executeCmd("ping -c 10 -w 0.2 "
                    + System.getProperty("libnetutil.ping.host", "www.baidu.com"));
            //1.有权限再解析，没权限直接为true减少运行时间

            boolean curRootState = ping.contains("icmp open socket: Operation not permitted");
            // Without permission to open an ICMP socket no timing can be read, so the check is
            // passed outright instead of failed.
            if (curRootState == true) {
                diagnosisState.setLogicalState(4, true);
                return;
            }

            int rttIndex = ping.indexOf("rtt min/avg/max/mdev =");
            // Output with no summary line, for example when no reply arrives, counts as a failure.
            if (rttIndex == -1) {
                diagnosisState.setLogicalState(4, false);
                return;
            }
            // subStr starts just after the '=', so the slash indexes found below are relative to
            // it.
            int startIndex = rttIndex + "rtt min/avg/max/mdev =".length();
            int slashCount = 0;

            String subStr = ping.substring(startIndex);
            int leftBracketIndex = 0;
            int rightBracketIndex = 0;

            // The loop stops once two slashes are seen. leftBracketIndex is the first character
            // after the first slash, and rightBracketIndex is the second slash itself, so the
            // substring excludes both.
            for (int i = 0; i < subStr.length(); i++) {
                if (slashCount >= 2) {
                    break;
                }
                char temp = subStr.charAt(i);
                if (temp == '/') {
                    if (slashCount == 0) {
                        leftBracketIndex = i + 1;
                    }
                    if (slashCount == 1) {
                        // The average ends just before the second slash, so "
                        // 1.0/23.45/30.1" parses "23.45".
                        rightBracketIndex = i;
                    }
                    slashCount++;
                }
            }
            if (slashCount == 2) {
                try {
                    double delayTime = Double.parseDouble(subStr.substring(leftBracketIndex, rightBracketIndex));
                    BDLog.i("PingRunnableUtil", "delayTime : %s", delayTime);
                    // The test is strictly below 50: 49.9 passes and 50.0 fails.
                    boolean isNetWorkNormal = delayTime < 50 ? true : false;
                    diagnosisState.setLogicalState(4, isNetWorkNormal);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    diagnosisState.setLogicalState(4, false);
                }
            } else {
                diagnosisState.setLogicalState(4, false);

            }
            // Logged only on paths that reach here, not after the early returns above.
            BDLog.i("PingRunnableUtil",ping);
        } catch (IOException e) {
            e.printStackTrace();
            diagnosisState.setLogicalState(4, false);
        }
    }
}
