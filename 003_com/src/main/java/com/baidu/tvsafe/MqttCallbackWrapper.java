/*
 * Sits between the MQTT client and the caller's callback and forwards each event. Before
 * forwarding, a lost connection triggers IoTSecurity.invoke(), and each arriving message
 * increments a per-topic counter in IoTSecurity.subscribeMap.
 */
package com.baidu.tvsafe;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

final class MqttCallbackWrapper implements MqttCallback {

    final MqttCallback callback;

    MqttCallbackWrapper(MqttCallback callback) {
        this.callback = callback;
    }

    @Override
    public void connectionLost(Throwable cause) {
        IoTSecurity.invoke();
        callback.connectionLost(cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {

        // A topic not yet in the map starts at 1; a topic stored at 4 becomes 5.
        Long count = 1L;

        if (IoTSecurity.subscribeMap.containsKey(topic)) {
            count = IoTSecurity.subscribeMap.get(topic) + 1;
        }

        // The count is stored before the callback runs, so it includes messages whose handler then
        // throws.
        IoTSecurity.subscribeMap.put(topic, count);

        callback.messageArrived(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        callback.deliveryComplete(token);
    }
}
