package com.baidu.tvsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's MQTT calls against the broker named by the setting tvsafe.mqtt.broker (mosquitto on
 * loopback, started by .ci/run).
 */
@RunWith(RobolectricTestRunner.class)
public class IoTSecurityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The IoT hub plug-in, whose helper gives the MQTT password, installed through RePlugin. */
    private void installIothubPlugin() throws Exception {
        File apk = new File(app.getFilesDir(), "iothub.apk");
        java.nio.file.Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), apk.toPath());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.baidu.iothubplugin";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        assertNotNull(RePlugin.install(apk.getPath()));
    }

    @Test
    public void mqttMessagesFlowBothWaysThroughTheBroker() throws Exception {
        IoTSecurity.attachBaseContext(app);
        IoTSecurity.permitUserPolicy();
        installIothubPlugin();
        assertTrue(IoTSecurity.init("tcp://iot.example:1883", "core1", "tv-" + System.nanoTime(), "dk", "ds", "MD5"));
        assertEquals(System.getProperty("tvsafe.mqtt.broker"), IoTSecurity.getServerURI());

        LinkedBlockingQueue<String> handled = new LinkedBlockingQueue<>();
        IoTSecurity.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                handled.add(topic + "=" + new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        IMqttActionListener caller = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
            }
        };
        IoTSecurity.connect(new MqttConnectOptions(), null, caller).waitForCompletion(10000);
        IoTSecurity.subscribe("tvsafe/cmd", 1, null, caller).waitForCompletion(10000);

        MqttClient outside = new MqttClient(System.getProperty("tvsafe.mqtt.broker"), "outside-" + System.nanoTime(),
                new MemoryPersistence());
        outside.connect();
        LinkedBlockingQueue<String> atBroker = new LinkedBlockingQueue<>();
        outside.subscribe("tvsafe/report", 1, (topic, message) ->
                atBroker.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

        outside.publish("tvsafe/cmd", "scan".getBytes(StandardCharsets.UTF_8), 1, false);
        assertEquals("tvsafe/cmd=scan", handled.poll(10, TimeUnit.SECONDS));
        assertEquals(Long.valueOf(1), IoTSecurity.subscribeMap.get("tvsafe/cmd"));

        IoTSecurity.publish("tvsafe/report", "clean".getBytes(StandardCharsets.UTF_8), 1, false, null, null)
                .waitForCompletion(10000);
        assertEquals("clean", atBroker.poll(10, TimeUnit.SECONDS));

        outside.disconnect();
        IoTSecurity.disconnect().waitForCompletion(10000);
    }
}
