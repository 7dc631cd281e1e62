package com.baidu.safehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.common.network.HttpClient;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.Loopback;
import com.sun.net.httpserver.HttpServer;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SafeHttp's start as the app makes it, on a device without the MesaLink library. */
@RunWith(RobolectricTestRunner.class)
public class SafeHttpTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void withoutMesaLinkTheAppKeepsThePlatformTlsAndFetches() throws Exception {
        Provider first = Security.getProviders()[0];
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

        SafeHttp.init(RuntimeEnvironment.getApplication());

        assertSame(first, Security.getProviders()[0]);
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertNull(SafeHttp.getSocketFactory());
        HttpServer server = Loopback.http(1000);
        try (Response response = HttpClient.instance.client()
                .newCall(new Request.Builder().url(Loopback.url(server)).build()).execute()) {
            assertEquals(1000, response.body().bytes().length);
        } finally {
            server.stop(0);
        }
    }
}
