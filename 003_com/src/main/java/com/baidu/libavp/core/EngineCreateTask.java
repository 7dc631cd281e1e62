/*
 * Builds the scan engine's key=value configuration, one entry per line, Base64-encodes it, and
 * passes it with the context to the engine factory, which reports back through Avp.instance.
 */
package com.baidu.libavp.core;

import android.content.Context;

import android.util.Base64;
import com.baidu.security.avp.api.AvpScanEngineFactory;

class EngineCreateTask implements Runnable {

    final Avp avp;
    final Context context;

    EngineCreateTask(Avp avp, Context context) {
        this.avp = avp;
        this.context = context;
    }

    @Override
    public void run() {
        String mapping = ""
                + "avp_scan_engine_impl=com.baidu.security.avp.EnterpriseEditionAvpScanEngine" + "\n"
                + "avp_runtype=static" + "\n"
                + "avp_cloudscan_use_cec=3" + "\n"
                + "avp_sdk_vname=6.3.3.4" + "\n"
                + "avp_sdk_vcode=144" + "\n"
                + "debugable=true" + "\n"
                + "domain_all=https://msc.example/";
        // Flag 2 is Base64.NO_WRAP, so the encoded parameter is a single line with no line breaks.
        byte[] decode = Base64.encode(mapping.getBytes(), 2);
        String param = new String(decode);
        AvpScanEngineFactory.createAVPScanEngine(context, param, Avp.instance);
    }
}
