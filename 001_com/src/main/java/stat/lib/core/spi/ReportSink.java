package stat.lib.core.spi;

/**
 * Something that reports go to: the SDK's reporter (Sdk.reporter, a ReportConfig), or the sink
 * that an MQTT report session tells its state (ReportServiceStub).
 */
public interface ReportSink {
}
