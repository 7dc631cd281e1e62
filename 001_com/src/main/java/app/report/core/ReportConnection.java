package app.report.core;

/**
 * A live connection of the MQTT report channel.
 */
public interface ReportConnection {
}
