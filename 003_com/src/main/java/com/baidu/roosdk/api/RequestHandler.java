package com.baidu.roosdk.api;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

interface RequestHandler {
    NanoHTTPD.Response handle(Map<String, List<String>> params);
}
