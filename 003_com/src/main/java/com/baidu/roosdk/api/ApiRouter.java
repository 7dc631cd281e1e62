package com.baidu.roosdk.api;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ApiRouter {
    private Map<String, RequestHandler> getHandlers;
    private Map<String, RequestHandler> postHandlers;

    void init(Context context) {
        if (getHandlers == null) {
            getHandlers = new ConcurrentHashMap<>();
            postHandlers = new ConcurrentHashMap<>();
            getHandlers.put("getRooTvFirstStart", new StartCountHandler());
            getHandlers.put("getRooTvInfo", new DeviceInfoHandler());
            getHandlers.put("isAlive", new AliveHandler());
        }
    }

    NanoHTTPD.Response route(NanoHTTPD.IHTTPSession session) {
        String api = stripPrefix(session.getUri());
        RequestHandler handler;
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            handler = getHandlers.get(api);
        } else {
            handler = postHandlers.get(api);
        }
        if (handler != null) {
            return handler.handle(session.getParameters());
        } else {
            return forbidden("no interface");
        }
    }

    private String stripPrefix(String uri) {
        if (uri.indexOf("/rooapi/") >= 0) {
            return uri.substring("/rooapi/".length());
        }
        return uri;
    }

    private NanoHTTPD.Response forbidden(String content) {
        NanoHTTPD.Response resp = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN,
                NanoHTTPD.MIME_PLAINTEXT,
                "FORBIDDEN: " + content);
        return resp;
    }
}
