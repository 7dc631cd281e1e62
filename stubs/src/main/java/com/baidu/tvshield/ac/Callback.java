/*
 * Stand-in for the TV shield plug-in framework (the maker's, not served): the callback through
 * which a plug-in reports a call's start, progress, end and errors. Written from its callers.
 */
package com.baidu.tvshield.ac;

/**
 * A caller overrides the events it wants; each returns a value back to the plug-in, null here.
 */
public class Callback {

    public Object onBegin(Object... args) {
        return null;
    }

    public Object onProgress1(Object... args) {
        return null;
    }

    public Object onProgress2(Object... args) {
        return null;
    }

    public Object onProgress3(Object... args) {
        return null;
    }

    public Object onProgress4(Object... args) {
        return null;
    }

    public Object onEnd(Object... args) {
        return null;
    }

    public Object onError(Object... args) {
        return null;
    }
}
