/*
 * A ScanTask whose lifecycle hooks do nothing: work calls the empty runCheck, and the display
 * getters return fixed text. Only the title is kept in a package-visible field that can be
 * reassigned.
 */
package com.baidu.roo.guardfunc;

import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

/**
 * Fake entry
 */
public class VulnCheckEntry extends ScanTask {

    String title = "未发现可修复漏洞";

    public String getDispTitle() {
        return title;
    }

    public String getDispDescription() {
        return "可能导致系统遭受攻击";
    }

    public String getDispRecommend() {
        return "升级系统";
    }

    @Override
    protected void useDefault() {

    }

    @Override
    protected void work() {
        runCheck();
    }

    void runCheck() {
    }

    @Override
    protected void postStart() throws InterruptedException {

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected void postFinish() {

    }




}
