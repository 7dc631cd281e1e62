/*
 * Starts a server, handing it a RooCallback; TcpServer implements this.
 */
package com.baidu.roosdk;

public interface ServerControl {

    void startServer(RooCallback callback);

}
