/*
 * Stand-in for RePlugin's plug-in library (Qihoo 360, not served by Maven Central): the base that
 * RePlugin's build step gives every plug-in Activity. In the framework it routes resources and
 * class loading to the plug-in; outside it, it is a plain Activity.
 */
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

/**
 * Base class of a plug-in's activities.
 */
public abstract class PluginActivity extends Activity {
}
