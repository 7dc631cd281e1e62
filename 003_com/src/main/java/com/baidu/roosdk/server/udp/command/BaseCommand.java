/*
 * Base for UDP command handlers: each subclass reports its numeric id and handles a message's msg
 * text together with the sender's address, reaching shared state through the dispatcher.
 */
package com.baidu.roosdk.server.udp.command;

import java.net.SocketAddress;

public abstract class BaseCommand {

    CommandDispatcher dispatcher;

    BaseCommand(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract void handle(String msg, SocketAddress remoteAddress);

    abstract int getCommandId();
}
