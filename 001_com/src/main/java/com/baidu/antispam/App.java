/*
 * Sets up the reporter when the application process is created, adding a common unit_ver parameter
 * to reports and sending one pn/pv event when PluginChecker accepts the package.
 */
package com.baidu.antispam;

import android.app.Application;
import android.content.Context;

import app.report.ReportApiImpl;
import app.report.Reporter;
import app.tiny.util.log.Logger;
import app.tiny.util.plugin.PluginChecker;

import com.qihoo360.replugin.RePlugin;

public class App extends Application {

    private void initReporter(String pkg, Context context) {
        Logger.info("PluginLogic", "initReporter " + pkg);
        Reporter.getInstance().putCommonParam("unit_ver", "1.7.0.3589");
        Reporter.getInstance().init(context, false, new ReportApiImpl());
        // The check uses the application context even when the reporter was given the plugin
        // context.
        if (PluginChecker.check(getApplicationContext(), pkg)) {
            Reporter.getInstance().reportEvent("pn", pkg, "pv", "1.7.0.3589");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = RePlugin.getPluginContext();
        // Falls back to this application's context when RePlugin.getPluginContext() returns null.
        if (context == null) context = getApplicationContext();
        initReporter("antispam", context);
    }
}
