/*
 * Starts a Netty TCP server on its own single background thread, trying ports 10605 to 10609 in
 * turn and keeping the first that binds within one second. bindFuture serves as the started flag:
 * a later startServer call on the same object only logs, while after total failure it is reset to
 * null so a new call can try again. The callback is held only through a weak reference, so the
 * caller must keep its own strong reference to it.
 */
package com.baidu.roosdk;

import com.baidu.common.Logger2;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TcpServer implements ServerControl {

    /**
     * Drawn once when the class loads and shared by every instance.
     */
    static final int randomId = new Random().nextInt();

    /**
     * Start requests run one at a time on this thread, so two startServer calls on one object
     * cannot race on the bindFuture check and set.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ChannelFuture bindFuture;
    private ServerBootstrap bootstrap;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private WeakReference<RooCallback> callback;

    /**
     * Private so instances come only through create, which ServerFactory calls.
     */
    private TcpServer() {

    }

    static TcpServer create() {
        return new TcpServer();
    }

    @Override
    public void startServer(RooCallback callback) {
        // Replaced on every call, even when the server is already running.
        this.callback = new WeakReference<>(callback);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (bindFuture == null) {
                    bossGroup = new NioEventLoopGroup();
                    workerGroup = new NioEventLoopGroup();
                    bootstrap = new ServerBootstrap();
                    // SO_BACKLOG and SO_REUSEADDR apply to the listening socket; childOption
                    // keepalive applies to each accepted connection.
                    bootstrap.group(bossGroup, workerGroup)
                            .channel(NioServerSocketChannel.class)
                            .childHandler(new PipelineInitializer())
                            .option(ChannelOption.SO_BACKLOG, 1024)
                            .option(ChannelOption.SO_REUSEADDR, true)
                            .childOption(ChannelOption.SO_KEEPALIVE, true);

                    // try ports 10605..10609
                    int count = 0;
                    // If 10605 and 10606 are taken, the third pass binds 10607 and breaks with
                    // count 2; a timeout or failed bind just moves on to the next port.
                    for (; count < 5; count++) {
                        try {
                            bindFuture = bootstrap.bind(10605 + count);
                            if (bindFuture.await(1000, TimeUnit.MILLISECONDS)) {
                                if (bindFuture.isSuccess()) {
                                    Logger2.info("TcpServer : ", "started, port is : " + (10605 + count));
                                    break;
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // count reaches 5 only when no pass broke out; clearing bindFuture lets a
                    // later call retry, and both groups are shut down so their threads end.
                    if (count == 5) {
                        bindFuture = null;
                        bossGroup.shutdownGracefully();
                        workerGroup.shutdownGracefully();
                        Logger2.info("TcpServer : ", "error in started!try times over 5");
                    }
                } else {
                    Logger2.info("TcpServer : ", "restart is not forbidden");
                }
            }
        });
    }

    private class PipelineInitializer extends ChannelInitializer<SocketChannel> {

        @Override
        protected void initChannel(SocketChannel ch) throws Exception {
            // accepted channels get no handlers
        }
    }

}
