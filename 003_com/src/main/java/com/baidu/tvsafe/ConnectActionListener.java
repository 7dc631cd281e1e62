/*
 * Passes MQTT connect results to the wrapped listener, and on success records the current time in
 * IoTSecurity.connectStartTime before forwarding.
 */
package com.baidu.tvsafe;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

final class ConnectActionListener implements IMqttActionListener {
    final IMqttActionListener listener;
    ConnectActionListener(IMqttActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
        listener.onFailure(iMqttToken,throwable);
    }

    @Override
    public void onSuccess(IMqttToken iMqttToken) {
        // The timestamp is set before the caller's onSuccess runs, so that callback already sees
        // the new value.
        IoTSecurity.connectStartTime = System.currentTimeMillis();
        listener.onSuccess(iMqttToken);
    }
}
