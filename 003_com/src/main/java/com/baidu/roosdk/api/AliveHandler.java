package com.baidu.roosdk.api;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

public class AliveHandler implements RequestHandler {

    @Override
    public NanoHTTPD.Response handle(Map<String, List<String>> params) {
        return NanoHTTPD.newFixedLengthResponse("suc");
    }
}
