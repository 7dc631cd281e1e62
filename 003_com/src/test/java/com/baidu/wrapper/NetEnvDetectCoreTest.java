package com.baidu.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.Loopback;
import com.baidu.tvshield.ac.plugin.UrlLevelServer;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lookups that the detection core offers its SDK callers, through the plug-ins 100030 and 100009. */
@RunWith(RobolectricTestRunner.class)
public class NetEnvDetectCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("tvh.urllevel.server");
        System.clearProperty("tvh.dns.resolver");
        Host.endProcess();
    }

    private void queryUrl(String url) {
        NetEnvDetectCore.getDefault().queryUrlSafeLevel(app, url, new NetEnvDetectCore.QueryUrlSafeLevelCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(String answered, int level, String type) {
                answers.put(url, new Object[]{answered, level, type});
            }
        });
    }

    private void queryDomain(String domain) {
        NetEnvDetectCore.getDefault().getIPsUrlByDomainUrl(app, domain, new NetEnvDetectCore.GetIPsByDomainCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(int code, List<String> ips) {
                answers.put(domain, new Object[]{code, ips});
            }
        });
    }

    @Test
    public void aUrlGetsTheLevelOfTheUrlLevelServerAndATypeOnlyWhenRisky() throws Exception {
        UrlLevelServer server = new UrlLevelServer(0).addRule("bad.example", 6, "malicious").start();
        System.setProperty("tvh.urllevel.server", server.getAddress());
        try {
            queryUrl("http://pay.bad.example/login");
            queryUrl("http://good.example/");

            assertTrue(Host.await(10, () -> answers.size() == 2));
            assertEquals(Arrays.asList("http://pay.bad.example/login", 6, "malicious"),
                    Arrays.asList(answers.get("http://pay.bad.example/login")));
            assertEquals(Arrays.asList("http://good.example/", 3, ""), Arrays.asList(answers.get("http://good.example/")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDomainGetsTheReferenceAddressesUnlessTheSystemAnswersOtherwise() throws Exception {
        DatagramSocket reference = Loopback.dns(new byte[]{127, 0, 0, 1});
        System.setProperty("tvh.dns.resolver", Loopback.address(reference));
        try {
            queryDomain("localhost");
            assertTrue(Host.await(10, () -> answers.containsKey("localhost")));
            assertEquals(Arrays.asList(1, Arrays.asList("127.0.0.1")), Arrays.asList(answers.remove("localhost")));
        } finally {
            reference.close();
        }

        reference = Loopback.dns(new byte[]{10, 0, 0, 99});
        System.setProperty("tvh.dns.resolver", Loopback.address(reference));
        try {
            queryDomain("localhost");
            assertTrue(Host.await(10, () -> answers.containsKey("localhost")));
            assertEquals("hijacked", 2, answers.get("localhost")[0]);
            assertNull("no addresses for a hijacked domain", answers.get("localhost")[1]);
        } finally {
            reference.close();
        }
    }
}
