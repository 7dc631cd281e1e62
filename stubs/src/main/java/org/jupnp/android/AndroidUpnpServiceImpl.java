/*
 * Stand-in for Cling's Android UPnP service (org.fourthline.cling.android.AndroidUpnpServiceImpl).
 * Cling is not served by any registry and its successor jUPnP (org.jupnp, on Maven Central) has no
 * Android service, so this one gives the Cast app's DLNA services what they extend: a Service that
 * runs a jUPnP UpnpServiceImpl from onCreate to onDestroy, with its registry behind `binder`.
 *
 * jUPnP's own HTTP transports need Jetty; this configuration serves UPnP HTTP with the Cast app's
 * NanoHTTPD stream server (org.fourthline.cling.transport.impl.nano.NanoStreamServerImpl, looked up
 * by name because it lives in the app, overridable with the system property roo.upnp.streamserver)
 * and sends with HttpURLConnection. With the system property roo.upnp.loopback=true the stack binds
 * to the loopback interface only, so nothing leaves this machine.
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.AbstractStreamClient;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * A Service holding a running UPnP stack.
 */
public class AndroidUpnpServiceImpl extends Service {

    private static final String TAG = "AndroidUpnpService";
    private static final String DEFAULT_STREAM_SERVER = "org.fourthline.cling.transport.impl.nano.NanoStreamServerImpl";

    protected UpnpService upnpService;
    protected Binder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(createConfiguration());
        upnpService.startup();
        binder = new Binder();
    }

    /**
     * The stack's configuration: jUPnP's defaults with the HTTP transports above.
     */
    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (upnpService != null) {
            upnpService.shutdown();
        }
        super.onDestroy();
    }

    /**
     * What clients reach: the running stack and its parts.
     */
    public class Binder extends android.os.Binder {

        public UpnpService get() {
            return upnpService;
        }

        public UpnpServiceConfiguration getConfiguration() {
            return upnpService.getConfiguration();
        }

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }

    /**
     * jUPnP's default configuration with a NanoHTTPD stream server, an HttpURLConnection stream
     * client and, when roo.upnp.loopback is true, the loopback interface only.
     */
    public static class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

        public AndroidUpnpServiceConfiguration() {
            // Without jUPnP's runtime check, which refuses Android (there jUPnP wants its own
            // Android configuration, which it no longer ships).
            super(0, NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
            if (Boolean.getBoolean("roo.upnp.loopback")) {
                return new LoopbackNetworkAddressFactory(streamListenPort, multicastResponsePort);
            }
            return super.createNetworkAddressFactory(streamListenPort, multicastResponsePort);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
            String name = System.getProperty("roo.upnp.streamserver", DEFAULT_STREAM_SERVER);
            try {
                Class<?> serverClass = Class.forName(name);
                for (Constructor<?> constructor : serverClass.getConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    if (params.length == 1) {
                        return (StreamServer) constructor.newInstance(params[0].getConstructor().newInstance());
                    } else if (params.length == 0) {
                        return (StreamServer) constructor.newInstance();
                    }
                }
                Log.w(TAG, name + " has no usable constructor; no HTTP server");
            } catch (Exception e) {
                Log.w(TAG, "stream server " + name + " not available: " + e);
            }
            return null;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public StreamClient createStreamClient() {
            return new UrlConnectionStreamClient(new UrlConnectionStreamClientConfiguration(getSyncProtocolExecutorService()));
        }
    }

    /**
     * Uses the loopback interface and its IPv4 address only.
     */
    static class LoopbackNetworkAddressFactory extends NetworkAddressFactoryImpl {

        LoopbackNetworkAddressFactory(int streamListenPort, int multicastResponsePort) throws InitializationException {
            super(streamListenPort, multicastResponsePort);
        }

        @Override
        protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
            return iface.isUp() && iface.isLoopback();
        }

        @Override
        protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
            return address instanceof java.net.Inet4Address && address.isLoopbackAddress();
        }
    }

    /**
     * Settings of the HttpURLConnection stream client.
     */
    static class UrlConnectionStreamClientConfiguration extends AbstractStreamClientConfiguration {

        UrlConnectionStreamClientConfiguration(ExecutorService executorService) {
            super(executorService);
        }
    }

    /**
     * Sends UPnP HTTP requests (descriptors, SOAP actions, GENA) with HttpURLConnection.
     */
    static class UrlConnectionStreamClient extends AbstractStreamClient<UrlConnectionStreamClientConfiguration, HttpURLConnection> {

        private final UrlConnectionStreamClientConfiguration configuration;

        UrlConnectionStreamClient(UrlConnectionStreamClientConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        public UrlConnectionStreamClientConfiguration getConfiguration() {
            return configuration;
        }

        @Override
        protected HttpURLConnection createRequest(StreamRequestMessage requestMessage) {
            try {
                URL url = requestMessage.getUri().toURL();
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                UpnpRequest.Method method = requestMessage.getOperation().getMethod();
                setMethod(connection, method.getHttpName());
                int timeout = configuration.getTimeoutSeconds() * 1000;
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("User-Agent", configuration.getUserAgentValue(
                        requestMessage.getUdaMajorVersion(), requestMessage.getUdaMinorVersion()));
                for (Map.Entry<String, List<String>> entry : requestMessage.getHeaders().entrySet()) {
                    for (String value : entry.getValue()) {
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
                return connection;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** HttpURLConnection knows only the standard methods; GENA's are set on its field. */
        private static void setMethod(HttpURLConnection connection, String method) {
            try {
                connection.setRequestMethod(method);
            } catch (java.net.ProtocolException e) {
                try {
                    java.lang.reflect.Field field = HttpURLConnection.class.getDeclaredField("method");
                    field.setAccessible(true);
                    field.set(connection, method);
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    throw new IllegalStateException("HTTP method " + method + " not supported", ex);
                }
            }
        }

        @Override
        protected Callable<StreamResponseMessage> createCallable(final StreamRequestMessage requestMessage,
                final HttpURLConnection connection) {
            return new Callable<StreamResponseMessage>() {
                @Override
                public StreamResponseMessage call() throws Exception {
                    try {
                        if (requestMessage.hasBody()) {
                            byte[] body = requestMessage.getBodyType() == UpnpMessage.BodyType.STRING
                                    ? requestMessage.getBodyString().getBytes(requestMessage.getContentTypeCharset() != null
                                    ? requestMessage.getContentTypeCharset() : "UTF-8")
                                    : requestMessage.getBodyBytes();
                            connection.setDoOutput(true);
                            connection.setFixedLengthStreamingMode(body.length);
                            OutputStream out = connection.getOutputStream();
                            out.write(body);
                            out.close();
                        }
                        int status = connection.getResponseCode();
                        String statusMessage = connection.getResponseMessage();
                        StreamResponseMessage response = new StreamResponseMessage(
                                new UpnpResponse(status, statusMessage == null ? "" : statusMessage));
                        UpnpHeaders headers = new UpnpHeaders();
                        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                            if (entry.getKey() != null) {
                                headers.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
                            }
                        }
                        response.setHeaders(headers);
                        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        byte[] body = in == null ? new byte[0] : readAll(in);
                        if (body.length > 0) {
                            if (response.isContentTypeMissingOrText()) {
                                response.setBodyCharacters(body);
                            } else {
                                response.setBody(UpnpMessage.BodyType.BYTES, body);
                            }
                        }
                        return response;
                    } finally {
                        connection.disconnect();
                    }
                }
            };
        }

        private static byte[] readAll(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }

        @Override
        protected void abort(HttpURLConnection connection) {
            connection.disconnect();
        }

        @Override
        protected boolean logExecutionException(Throwable t) {
            return false;
        }

        @Override
        public void stop() {
        }
    }
}
