/*
 * Decides whether the current process runs as 64-bit. Above API 22 it asks Process.is64Bit. On
 * older levels it scans /proc/<pid>/maps for a mapping of the 64-bit libc and treats a missing
 * file or any read failure as not 64-bit.
 */
package com.baidu.tvshield.engine.util;

import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CpuArchUtils {

    /**
     * 检查当前运行时是否是64位
     * @return
     */
    public static boolean is64BitRuntime() {

        // Process.is64Bit exists only from API 23, hence the split by version.
        if (Build.VERSION.SDK_INT > 22) {
            return Process.is64Bit();
        }

        try {
            // 根据/proc/pid/maps进行判别判别
            File mapsFile = new File("/proc/" + Process.myPid() + "/maps");
            if (!(mapsFile != null && mapsFile.exists() && !mapsFile.isDirectory()))  {
                return false;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(mapsFile));
                String line;
                // Stops at the first line naming the lib64 libc; reaching end of file without a
                // match falls through to false, and finally closes the reader either way.
                while ((line = reader.readLine()) != null) {
                    // 映射了64位libc即为64位
                    if (line.contains("/system/lib64/libc.so")) {
                        return true;
                    }
                }
            } catch (Throwable t) {
                CommonUtils.logError(t);
                return false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CommonUtils.logError(e);
                    }
                }
            }
        } catch (Throwable t2) {
            CommonUtils.logError(t2);
        }
        return false;
    }
}
