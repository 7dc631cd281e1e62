/*
 * Base for UDP commands: each has a fixed id and executes a sender's message through its
 * dispatcher.
 */
package com.baidu.roosdk.server.udp.command;

import java.net.SocketAddress;

public abstract class Command {
    CommandDispatcher dispatcher;

    public Command(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    abstract int getId();

    public abstract void execute(String msg, SocketAddress address);
}
