/*
 * Holds the messages for plugin service start failures; the second ends with a colon so a detail
 * can be appended.
 */
package com.baidu.tvsafe;

public class StartPlguinFailedMsg {
    public static final String GET_PLUGIN_SERVER_FAILED = "get plugin service server(pss) failed";
    public static final String PLUGIN_SERVER_STARTSERVICE_FAILED = "plugin service server(pss) start service failed:";
}
