/*
 * Server side of the Messenger link. A hosting service returns the binder from onBind, and clients
 * send what 0 to register their replyTo Messenger and what -1 to remove it. broadcast sends a
 * message with the given code and Bundle to every registered client. The client list is
 * copy-on-write, so broadcast can iterate while the handler adds or removes entries.
 */
package com.baidu.roosdk.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.roosdk.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpcServer {
    private final Handler handler = new ServerHandler(this);
    private final Messenger messenger = new Messenger(handler);
    /**
     * Registration checks existing entries before adding, so a client is not stored twice.
     */
    private List<Messenger> clients = new CopyOnWriteArrayList<>();

    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public void broadcast(int msgCode, Bundle bundle) {
        Logger2.debug("IpcServer", "broadCast : " + msgCode);
        for (Messenger client : this.clients) {
            if (client != null) {
                Message msg = Message.obtain();
                msg.what = msgCode;
                // The same Bundle object is set on every message sent in this loop.
                msg.setData(bundle);
                try {
                    client.send(msg);
                } catch (RemoteException e) {
                    // A failed send is only printed; the client stays in the list.
                    e.printStackTrace();
                }
            }
        }

    }

    private static final class ServerHandler extends Handler {
        private WeakReference<IpcServer> server;
        ServerHandler(IpcServer server) {
            this.server = new WeakReference<IpcServer>(server);
        }
        @Override
        public void handleMessage(Message msg) {
            Logger2.debug("IpcServer", "handleMessage : " + msg.what);
            if (msg.what == 0) {
                // 注册客户端
                IpcServer ipcServer = server.get();
                if (ipcServer != null) {
                    for (Messenger m : ipcServer.clients) {
                        // Matches by identity or equals; Messenger equality compares the
                        // underlying binder, so a repeated hello from the same client is ignored.
                        if (m == msg.replyTo || (m != null && m.equals(msg.replyTo))) {
                            Logger2.warn("IpcServer", "the messenger had exists, do not re add");
                            return;
                        }
                    }
                    ipcServer.clients.add(msg.replyTo);
                }
            } else if (msg.what == -1) {
                // 移除客户端
                IpcServer ipcServer = server.get();
                if (ipcServer != null) {
                    for (Messenger m : ipcServer.clients) {
                        if (m == msg.replyTo || (m != null && m.equals(msg.replyTo))) {
                            // Removing during the loop is allowed because the iterator reads a
                            // snapshot; return stops after the first match.
                            ipcServer.clients.remove(m);
                            return;
                        }
                    }
                }
            } else {
                Logger2.warn("IpcServer", "undefined msg : " + msg.what);
            }
        }
    }
}
