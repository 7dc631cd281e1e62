/*
 * Stand-in for the TV shield plug-in framework's engine interface (the maker's, not served): what
 * a plug-in asks the framework about its own package. Written from its callers (the x49 plug-in's
 * com.baidu.tvshield.engine.util.CommonUtils and com.baidu.tvshield.engine.EngineUtils).
 */
package com.baidu.tvshield.ac;

/**
 * The framework's answers to a plug-in, by plug-in package name.
 */
public interface FI {

    /**
     * Path of the package file the framework keeps for the plug-in; the caller checks that it
     * exists.
     */
    String p(String pkgName);

    /**
     * Native library search path of the plug-in: directories separated by ":".
     */
    String gs(String pkgName);

    /**
     * Marks the plug-in busy (true) or idle (false); a busy plug-in is not unloaded or replaced.
     */
    void sp(String pkgName, boolean busy);
}
