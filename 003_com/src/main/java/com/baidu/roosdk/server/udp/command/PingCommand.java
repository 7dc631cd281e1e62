/*
 * Handles command 0 by echoing {"id":0,"msg":null} to the sender, since an empty msg is encoded as
 * null.
 */
package com.baidu.roosdk.server.udp.command;

import java.net.SocketAddress;

class PingCommand extends Command {

    public PingCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    int getId() {
        return 0;
    }

    @Override
    public void execute(String msg, SocketAddress address) {
        CommandSender.send(dispatcher.getSocket(), new CommandMessage(getId(), ""), address);
    }
}
