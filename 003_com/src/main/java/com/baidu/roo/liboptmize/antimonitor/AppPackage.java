/*
 * Holds one app's package name and display label, as listed under ct_monitorapp in the check
 * results. The uninstall dialog shows the label, and the uninstall callback matches on the package
 * name.
 */
package com.baidu.roo.liboptmize.antimonitor;

public class AppPackage {
    private String packageName;
    private String lebal;

    public AppPackage(String packageName,String lebal){
        this.packageName = packageName;
        this.lebal = lebal;
    }

    public String getLebal() {
        return lebal;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLebal(String lebal) {
        this.lebal = lebal;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
