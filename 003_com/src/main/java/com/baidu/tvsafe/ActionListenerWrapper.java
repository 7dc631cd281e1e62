/*
 * Forwards MQTT action results unchanged to the wrapped listener, so success and failure pass
 * through one place before reaching the caller's listener.
 */
package com.baidu.tvsafe;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

final class ActionListenerWrapper implements IMqttActionListener {

    final IMqttActionListener listener;

    ActionListenerWrapper(IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        listener.onFailure(token, exception);
    }

    @Override
    public void onSuccess(IMqttToken token) {
        listener.onSuccess(token);
    }
}
