package app.report.core;

/**
 * An MQTT connection to the IoT hub: publishes through its client.
 */
public class MqttConnection implements ReportConnection {

    /**
     * The MQTT client's publishing side.
     */
    public interface Publisher {

        /**
         * Publishes payload on topic with the quality of service qos; retained keeps it on the
         * broker. A failure throws an unchecked exception.
         */
        void publish(String topic, byte[] payload, int qos, boolean retained);
    }

    public final Publisher publisher;

    public MqttConnection(Publisher publisher) {
        this.publisher = publisher;
    }
}
