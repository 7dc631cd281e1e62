/*
 * Plain data record for one scanned app process, with every field set once through the
 * constructor.
 */
package com.baidu.clean;

import android.graphics.drawable.Drawable;

public class ProcessItem {
    public String pkgName;
    public String appName;
    public Drawable appIcon;
    /**
     * Kilobytes, since ProcessCleanWrapper.sumMemoryBytes multiplies the sum by 1024.
     */
    public int memory;
    public boolean isForeground;
    public boolean isSys;

    public ProcessItem(String pkgName, String appName, Drawable appIcon, int memory, boolean isForeground, boolean isSys) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.memory = memory;
        this.isForeground = isForeground;
        this.isSys = isSys;
    }
}
