package com.baidu.roosdk.api;

import com.baidu.roosdk.SharedPreferenceUtil;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

public class StartCountHandler implements RequestHandler {

    @Override
    public NanoHTTPD.Response handle(Map<String, List<String>> params) {
        int startCount = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.StartCount, 0);
        return NanoHTTPD.newFixedLengthResponse("{\"start_count\":" + startCount + "}");
    }
}
