/*
 * Decides whether the file system holding a path has more free bytes than a download needs, and
 * logs both figures in megabytes.
 */
package com.baidu.download.util;

import com.baidu.download.common.Logger;

import java.io.File;

/** 检查空间用 */
public final class SpaceChecker {

    /**
     * 计算剩余空间和需要的空间
     * 
     * @param need
     *            需要的空间字节数
     */
    public static boolean hasEnoughSpace(int need, String path) {
        Logger.debug("call checkSpace");
        if (need <= 0) {
            return true;
        }
        // 向上查找第一个存在的目录
        File file = new File(path);
        // Walks up through parents until it reaches a directory, so a target file that does not
        // exist yet is measured by its nearest existing folder.
        while (!file.isDirectory()) {
            file = file.getParentFile();
        }
        double space = file.getFreeSpace();
        space = space / 1024 / 1024;

        double needD = need;
        needD = needD / 1024 / 1024;
        // The comparison is strict: needing 100 MB with exactly 100 MB free gives false. Both
        // sides are divided by 1024 twice, so the unit change does not alter the result.
        boolean isEnough = Double.compare(needD, space) < 0;
        if (isEnough) {
            Logger.verbose("enough space:need=%f MB,space=%f MB", needD, space);
        } else {
            Logger.warn("no enough space:need=%f MB,space=%f MB", needD, space);
        }

        return isEnough;
    }
}
