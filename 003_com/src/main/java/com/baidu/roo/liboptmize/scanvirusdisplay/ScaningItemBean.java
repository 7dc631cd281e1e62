/*
 * Mutable holder for one scanning step that the scanning view displays: the current and total
 * counts, a label, an icon and a first-scan flag.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay;

import android.graphics.drawable.Drawable;

public class ScaningItemBean {
    private int cur;
    private int total;
    private String labelName;
    private Drawable drawable;
    private boolean firstScan;

    /**
     * Nothing is checked here: cur may exceed total, and the label or drawable may be null.
     */
    public ScaningItemBean(int cur, int total, String labelName, Drawable drawable, boolean firstScan) {
        this.cur = cur;
        this.total = total;
        this.labelName = labelName;
        this.drawable = drawable;
        this.firstScan = firstScan;
    }

    public int getCur() {
        return cur;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getTotal() {
        return total;
    }

    public boolean isFirstScan() {
        return firstScan;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setFirstScan(boolean firstScan) {
        this.firstScan = firstScan;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    /**
     * Leaves the counts at 0, the label and drawable null and firstScan false until the setters
     * run.
     */
    public ScaningItemBean() {

    }
}
