package com.baidu.roosdk.server.udp.command;

/**
 * One answer to the phone: {"id":id,"msg":msg}. A raw msg is JSON and is sent as it is; any other
 * msg is sent as a string.
 */
public class CommandMessage {
    final int id;
    final String msg;
    final boolean raw;

    public CommandMessage(int id, String msg) {
        this(id, msg, false);
    }

    public CommandMessage(int id, String msg, boolean raw) {
        this.id = id;
        this.msg = msg;
        this.raw = raw;
    }
}
