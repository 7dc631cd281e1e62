/*
 * Stand-in for RePlugin (Qihoo 360's plug-in framework, not served by Maven Central): the record
 * of one installed plug-in.
 */
package com.qihoo360.replugin.model;

/**
 * One installed plug-in: its name (the package name, as RePlugin names plug-ins by default), its
 * version code and the path of its installed archive.
 */
public class PluginInfo {

    private final String name;
    private final String packageName;
    private final int version;
    private final String path;

    public PluginInfo(String name, String packageName, int version, String path) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + packageName + ", v" + version + ", " + path + "}";
    }
}
