package com.baidu.roosdk.api;

import android.os.Build;

import com.baidu.roosdk.DeviceInfo;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

public class DeviceInfoHandler implements RequestHandler {

    @Override
    public NanoHTTPD.Response handle(Map<String, List<String>> params) {
        return NanoHTTPD
                .newFixedLengthResponse("{\"sv\":\"" + Build.VERSION.RELEASE + "\",\"guid\":\"" + DeviceInfo
                        .getUuid()
                        + "\",\"v\":\"" + DeviceInfo
                        .getAppVersion() + "\",\"m\":\"" + Build.BRAND + " " + Build.MODEL + "\"}");
    }
}
