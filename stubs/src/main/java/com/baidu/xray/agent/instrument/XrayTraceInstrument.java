/*
 * Stand-in for the Xray APM agent's trace hooks (the maker's SDK, not served). The agent timed
 * lifecycle methods and clicks; these hooks do nothing.
 */
package com.baidu.xray.agent.instrument;

import android.view.View;

/** Trace hooks woven around lifecycle methods and clicks; no-ops. */
public final class XrayTraceInstrument {

    private XrayTraceInstrument() {
    }

    public static void enterActivityLifecycleMethod(Object owner, String method) {
    }

    public static void exitActivityLifecycleMethod(Object owner, String method) {
    }

    public static void enterFragmentLifecycleMethod(Object owner, String method) {
    }

    public static void exitFragmentLifecycleMethod(Object owner, String method) {
    }

    public static void enterOnWindowFocusChanged(Object owner, boolean hasFocus) {
    }

    public static void exitOnWindowFocusChanged(Object owner) {
    }

    public static void enterViewOnClick(Object owner, View view) {
    }

    public static void exitViewOnClick() {
    }

    public static void enterAttachBaseContext() {
    }
}
