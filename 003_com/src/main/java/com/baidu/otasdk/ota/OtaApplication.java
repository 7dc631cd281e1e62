/*
 * Application base that starts the OTA SDK: the bootstrap runs in attachBaseContext, before
 * onCreate, then onCreate builds a helper, starts task reporting only when a helper was built, and
 * passes the helper, possibly null, to the subclass's initService.
 */
package com.baidu.otasdk.ota;

import android.app.Application;
import android.content.Context;

import com.baidu.commonlib.interfaces.IOtaSdkHelper;
import com.baidu.otasdk.bootstrap.OtaSdkBootstrap;
import com.baidu.otasdk.plugin.PluginTaskReporter;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public abstract class OtaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        XrayTraceInstrument.enterAttachBaseContext();
        super.attachBaseContext(base);
        OtaSdkBootstrap.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IOtaSdkHelper helper = OtaSdkBootstrap.createHelper(this);
        if (null != helper) {
            PluginTaskReporter.start(helper);
        }
        initService(helper);
    }

    /**
     * Receives null when createHelper returned no helper.
     */
    protected abstract void initService(IOtaSdkHelper helper);

}
