/*
 * Client side of a Messenger link to a bound service. connect binds to the given service class,
 * and once the binding arrives, a hello message (what 0) carrying this client's reply Messenger
 * registers it with the server. Replies land on ClientHandler, which passes each message's code
 * and Bundle to the listener. disconnect drops pending handler messages, sends bye (what -1) and
 * unbinds. The listener is held only weakly, so the caller must keep its own reference for
 * callbacks to arrive.
 */
package com.baidu.roosdk.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.roosdk.Logger2;

import java.lang.ref.WeakReference;

public class IpcClient {

    /**
     * Set only in onServiceConnected, so it stays null until the binding completes, which sendBye
     * checks for.
     */
    private Messenger remote;
    private final Handler handler = new ClientHandler(this);
    /**
     * Sent as replyTo in hello and bye so the server can identify this client and send messages
     * back to it.
     */
    private final Messenger replyMessenger = new Messenger(handler);
    private WeakReference<MessageListener> listener;

    public int connect(Context context, Class<?> processServer, MessageListener listener) {
        Logger2.debug("IpcClient", "connect");
        this.listener = new WeakReference<>(listener);
        Intent intent = new Intent(context.getApplicationContext(), processServer);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Always returns 0; the result of bindService is not reported.
        return 0;
    }

    public int disconnect(Context context) {
        Logger2.debug("IpcClient", "disconnect");
        // Clears queued messages so none reach the listener after disconnecting.
        handler.removeCallbacksAndMessages(null);
        sendBye();
        context.unbindService(connection);
        return 0;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.debug("IpcClient", "onServiceConnected");
            IpcClient.this.remote = new Messenger(service);
            sendHello();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.debug("IpcClient", "onServiceDisconnected");
        }
    };

    private void sendHello() {
        Logger2.debug("IpcClient", "hello");
        Message toMsg = Message.obtain();
        toMsg.replyTo = replyMessenger;
        toMsg.what = 0;
        try {
            // remote is non-null here because this runs only right after onServiceConnected sets
            // it.
            remote.send(toMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendBye() {
        Logger2.debug("IpcClient", "bye");
        Message toMsg = Message.obtain();
        toMsg.replyTo = replyMessenger;
        toMsg.what = -1;
        try {
            if (remote != null) {
                remote.send(toMsg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static final class ClientHandler extends Handler {
        private WeakReference<IpcClient> client;

        ClientHandler(IpcClient client) {
            this.client = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger2.debug("IpcClient", "handleMessage : " + msg.what);
            Bundle bundle = msg.getData();
            if (bundle == null) {
                Logger2.error("IpcClient", "error in rooserver, recv msg error,bundle is null");
                return;
            }
            // Only a weak reference to the client is held; if it has been collected, the message
            // is dropped.
            IpcClient ipcClient = this.client.get();
            if (ipcClient != null) {
                MessageListener ipcListener = ipcClient.listener.get();
                if (ipcListener != null) {
                    ipcListener.onMsg(msg.what, bundle);
                }
            }
        }
    }

    public interface MessageListener {
        void onMsg(int code, Bundle bundle);
    }
}
