/*
 * Runs a command string through Runtime.exec and returns everything it printed, stderr first and
 * then stdout, as one string.
 */
package com.baidu.common.sys;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellUtil {

    private ShellUtil() {
    }

    /**
     * Waits for the process to exit before reading, then appends each stderr line and each stdout
     * line followed by "\n". An interruption or any error while waiting or reading gives "", while
     * an IOException from exec itself propagates. A non-zero exit code is only printed to stderr
     * and does not change the result.
     */
    public static String executeCmd(String cmd) throws IOException {

        Process process = Runtime.getRuntime().exec(cmd);
        String feedback;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg;
        try {
            if (process.waitFor() != 0) {
                System.err.println("exit value = " + process.exitValue());
            }

            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            successMsg = new StringBuilder();
            String s;
            while ((s = errorResult.readLine()) != null) {
                successMsg.append(s);
                successMsg.append("\n");
            }
            while ((s = successResult.readLine()) != null) {
                successMsg.append(s);
                successMsg.append("\n");
            }
            BDLog.i("ShellUtil", "command : " + cmd + "==========================================feedback : " + successMsg.toString());
            feedback = successMsg.toString();

        } catch (InterruptedException e) {
            BDLog.w("ShellUtil", e.toString());
            feedback = "";
        } catch (Exception e) {
            BDLog.w("ShellUtil", e.toString());
            feedback = "";
        } finally {
            // Both readers are closed on every path, including when reading failed.
            QuietlyClose.close(successResult);
            QuietlyClose.close(errorResult);
        }

        return feedback;
    }
}
