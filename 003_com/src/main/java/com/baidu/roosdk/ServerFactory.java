/*
 * Each getInstance call returns a new TcpServer, not a shared one.
 */
package com.baidu.roosdk;

public class ServerFactory {

    public static TcpServer getInstance() {
        return TcpServer.create();
    }
}
