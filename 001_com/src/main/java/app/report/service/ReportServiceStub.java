/*
 * Takes report payloads from a service binding and publishes each one over an MQTT connection.
 * Each message is tracked by a latch and a callback, keyed by the message's topic. The constructor
 * reads product and device identifiers from the starting Intent and launches reporting on the task
 * runner. report builds a topic from a sequence number, and publish registers the latch and
 * callback, starts a twenty-second wait on a four-thread pool, then sends at QoS 1. If the wait
 * ends with the latch still closed, the callback receives 2; both map entries are removed either
 * way.
 */
package app.report.service;

import app.report.LogUtil;
import app.report.ReportService;
import app.report.ResultCallback;
import app.report.core.MqttConnection;
import app.report.core.ReportConnection;
import app.report.core.ReportLauncher;
import stat.lib.core.spi.ReportSink;
import app.report.task.TaskRunner;

import android.content.Intent;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServiceStub extends ReportService.Base {

    /**
     * Handed to ReportLauncher at start; the nested class adds no members of its own.
     */
    public final ReportSink sink = new NullReportCallback();

    /**
     * Starts at 0, so the first report uses 1; the value makes each topic distinct within this
     * instance.
     */
    public final AtomicInteger sequence = new AtomicInteger(0);
    public final Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    public final Map<String, ResultCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * At most four timeout waits run at once; further waits queue behind them.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    public final String productId;
    public final String productSecret;
    public final String deviceId;
    public final String appVersion;

    /**
     * Volatile because report reads them on binder threads; they are not assigned anywhere in this
     * class.
     */
    public volatile String productTopic;
    public volatile ReportConnection connection;

    public ReportServiceStub(Intent intent) {
        LogUtil.info("new ReportServiceStub");

        productId = intent.getStringExtra("pid");
        productSecret = intent.getStringExtra("ps");
        deviceId = intent.getStringExtra("did");
        appVersion = intent.getStringExtra("appver");

        // Runs asynchronously, so the constructor returns before any connection exists and report
        // returns 3 until one is set.
        TaskRunner.getInstance().execute(this::startReport);
    }

    private void startReport() {
        ReportLauncher.start(
                productId, productSecret, deviceId, appVersion, sink
        );
    }

    @Override
    public int report(String topic, ResultCallback resultCallback) {
        if (connection == null) {
            return 3;
        }

        int seq = sequence.incrementAndGet();
        // With productTopic "p", seq 7 and productId "x", this gives "$iot/p/user/report/7/x";
        // Locale.ROOT keeps the digits ASCII.
        String top = String.format(
                Locale.ROOT,
                "$iot/%s/user/report/%d/%s",
                productTopic,
                seq,
                productId
        );

        try {
            // The parameter named topic carries the payload; only its length is logged.
            LogUtil.debug("begin report publish=%d", topic.length());
            publish(top, topic, resultCallback);
            // 6 means only that publishing did not throw; the final outcome reaches the callback
            // later.
            return 6;
        } catch (Exception e) {
            LogUtil.log(6, e.toString());

            // A failed publish leaves its latch and callback registered, so both are dropped here;
            // the latch is released so the waiting task ends without reporting a timeout.
            callbacks.remove(top);
            CountDownLatch latch = latches.remove(top);
            if (latch != null) {
                latch.countDown();
            }

            return 1;
        }
    }

    /**
     * The latch and callback are registered before the message is sent.
     */
    public final void publish(final String top, String topic, ResultCallback resultCallback) {
        final CountDownLatch latch = new CountDownLatch(1);
        latches.put(top, latch);
        callbacks.put(top, resultCallback);

        // Reports a timeout to the callback if no acknowledgement arrives within 20 seconds
        executor.execute((Runnable) () -> {
            try {
                // The timeout is judged by getCount rather than await's return value, so a latch
                // already released by report's failure path is not reported as 2; an interrupt
                // skips the cleanup below.
                latch.await(20L, TimeUnit.SECONDS);

                if (latch.getCount() > 0L) {
                    resultCallback.onResult(2);
                }

                callbacks.remove(top);
                latches.remove(top);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUtil.debug("cb=%d,latch=%d", callbacks.size(), latches.size());
            }
        });

        // The field is read once into a local; the payload bytes use the platform default charset,
        // QoS 1, not retained.
        MqttConnection connection = (MqttConnection) this.connection;
        connection.publisher.publish(
                top, topic.getBytes(), 1, false
        );
    }

    public class NullReportCallback implements ReportSink {
        // Empty class
    }
}
